/*
 * Captures microphone audio on its own thread while the PlayerCore talk flags stay set, and hands
 * each chunk to PlayerCore.SendPPTAudio. Each pass reads 16-bit mono PCM, then, by audioppttype,
 * runs it through a lazily created g711adec or junjiadpcmdec into the shared pG711aBuffer, or
 * sends it raw, optionally after WebRtc.AecmProcess. The loop ends when IsPPTaudio or ThreadisTrue
 * turns false or an exception is thrown, and the finally block then resets the PlayerCore talk
 * flags.
 */
package com.video.h264;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.Player.Core.PlayerCore;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;
import com.stream.WebRtc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DefualtRecoredThread extends Thread {
    private PlayerCore playercore;
    /**
     * Static, so it is shared by every instance: the constructor sets it true and the end of
     * ThreadRecordAudio clears it.
     */
    public static boolean needCompareData = false;
    private junjiadpcmdec junjiadpcm_dec = null;
    private g711adec g711a_dec = null;
    /**
     * Output area for both encoders, reused on every frame: 192 * 25 * 6 = 28800 bytes.
     */
    private ByteBuffer pG711aBuffer = ByteBuffer.allocate(192 * 25 * 6);

    private WebRtc webRtc;

    public DefualtRecoredThread(PlayerCore playercore) {
        this.playercore = playercore;
        webRtc = WebRtc.getInstance();

        needCompareData = true;
    }

    @Override
    public synchronized void run() {
        Log.d("auDecoder", "run");
        ThreadRecordAudio();
    }

    /**
     * 对讲录音线程
     */
    public void ThreadRecordAudio() {
        AudioRecord recorder;
        int bufferSize = 0;
        final int MODELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;        //录音通道(单通道)

        final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;    //量化位数
        try {
            bufferSize = AudioRecord.getMinBufferSize(playercore.RecordSamplingRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            Log.e("", "录音缓冲区大小" + bufferSize);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    playercore.RecordSamplingRate, MODELS, ENCODING, 10 * bufferSize);
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the recorder cannot be built, the method returns before the try/finally, so the
            // PlayerCore flags are left unchanged.
            return;
        }

        try {
            recorder.startRecording();
            byte[] recordvoice = new byte[3200];
            playercore.PPTisover = false;
            // Both flags are read again on every pass, so another thread stops recording by
            // clearing either one.
            while (playercore.IsPPTaudio && playercore.ThreadisTrue) {
                int readvol = 0;

                if (playercore.audioppttype == 1)    //  g711a编码
                {
                    // 这里 readvol 要注意， 有可能大于2， 有可能是2
                    readvol = recorder.read(recordvoice, 0, playercore.RecordVocSize);

                    // A negative read result is an error code and is skipped. An even byte count
                    // holds only whole 2-byte samples.
                    if (readvol > 0 && readvol % 2 == 0) {
                        Log.w("录音", "录音数据 长度是：" + readvol);

                        ByteBuffer pInBuffer = ByteBuffer.wrap(recordvoice, 0, readvol);
                        ((Buffer) pInBuffer).position(0);

                        if (g711a_dec == null) {
                            g711a_dec = new g711adec();
                        }
                        int ret = g711a_dec.EncodeOneFrame(pInBuffer, pG711aBuffer);
                        if (playercore.GetOpenLog()) {
                            Log.w("录音", "压缩后的录音数据 长度是：" + ret);
                        }
                        // Only the first ret bytes of pG711aBuffer are valid for this frame. The
                        // last argument is 1 for encoded frames and 0 for raw PCM.
                        playercore.SendPPTAudio(pG711aBuffer, ret, 1);
                    }
                } else if (playercore.audioppttype == 4)    // AD4
                {
                    readvol = recorder.read(recordvoice, 0, playercore.RecordVocSize);
                    if (readvol > 0 && readvol % 2 == 0)
                    {
                        ByteBuffer pInBuffer = ByteBuffer.wrap(recordvoice, 0, readvol);
                        ((Buffer) pInBuffer).position(0);

                        if (junjiadpcm_dec == null)
                        {
                            junjiadpcm_dec = new junjiadpcmdec();
                        }

                        int ret = 0;
                        // Holding the encoder's monitor keeps this call from overlapping any other
                        // code that locks the same junjiadpcm_dec object.
                        synchronized (junjiadpcm_dec)
                        {
                            ret = junjiadpcm_dec.EncodeOneFrame(pInBuffer, pG711aBuffer);
                        }

                        if (playercore.GetOpenLog())
                        {
                            Log.w("录音", "压缩后的录音数据 长度是：" + ret);
                        }

                        playercore.SendPPTAudio(pG711aBuffer, ret, 1);
                    }
                } else {
                    // 得到了 PCM 数据
                    readvol = recorder.read(recordvoice, 0, playercore.RecordVocSize);

                    if (readvol > 0 && readvol % 2 == 0) {
                        ByteBuffer pInBuffer = ByteBuffer.wrap(recordvoice, 0, readvol);
                        ((Buffer) pInBuffer).position(0);

                        if (playercore.GetOpenLog()) {
                            Log.w("录音", "压缩后的录音数据 长度是：" + readvol);
                        }

                        if (playercore.DoublePPT) {
                            Log.i("webrtc", "java read pcm length ：" + readvol);
                            byte[] copyIn = new byte[readvol];
                            // AecmProcess reads copyData and fills copyIn, which was sized to
                            // readvol. Working on copies leaves recordvoice free for the next
                            // read.
                            byte[] copyData = Arrays.copyOf(recordvoice, readvol);
                            // Both debug files are appended to on every frame and are never
                            // truncated, so they grow across sessions.
                            createFileWithByte(copyData, "process_before.pcm");
                            webRtc.AecmProcess(copyData, copyIn);

                            createFileWithByte(copyIn, "process_after.pcm");

                            // 复制
                            ByteBuffer pOutBuffer = ByteBuffer.wrap(copyIn, 0, readvol);
                            ((Buffer) pOutBuffer).position(0);

                            playercore.SendPPTAudio(pOutBuffer, readvol, 0);
                        } else {
                            playercore.SendPPTAudio(pInBuffer, readvol, 0);
                        }
                    }
                }
                // The 10 ms pause limits how often the loop runs. An interrupt here throws, and
                // the catch and finally blocks then end the session.
                Thread.sleep(10);
            }
            recorder.stop();
            // The 50 ms pause comes after stop() and before release() in the finally block.
            Thread.sleep(50);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            // Cleanup runs however the loop ends, an interrupt or an error included. PPTisover is
            // set true only after the recorder is released.
            recorder.release();
            playercore.PPTisover = true;
            playercore.IsPPTaudio = false;
            needCompareData = false;
            playercore.DoublePPT = false;
        }
    }

    private void createFileWithByte(byte[] bytes, String name) {
        /**
         * 创建File对象，其中包含文件所在的目录以及文件的命名
         */
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // 创建RandomAccessFile对象
        RandomAccessFile out = null;
        try {
            // 如果文件不存在则创建
            if (!file.exists()) {
                file.createNewFile();
            }
            // 将RandomAccessFile定位到文件末位
            out = new RandomAccessFile(file, "rw");
            // Seeking to the current length makes each write an append. Any I/O error is only
            // printed, so the audio path continues.
            out.seek(file.length());
            // 写入文件
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭文件
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
