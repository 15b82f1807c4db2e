// Stand-in of the vendor's player SDK: searches the recordings of a stand-in camera (cameras.txt, see StubCamera).
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayerSearchCore {
	/** The stand-in cameras keep regular recordings only: type bit 1. */
	static final int REC_TYPE = 1;
	/** Days of recordings a stand-in camera's disk keeps (loop recording). */
	static final int KEEP_DAYS = 30;
	/** Stand-in stream of 512 kbit/s: bytes per second of recording. */
	private static final int BYTES_PER_SECOND = 64 * 1024;
	private List<TVideoFile> found = new ArrayList<TVideoFile>();
	private int next;

	public PlayerSearchCore(Context context) {
	}

	/** Recordings of the camera of these connection params within [from, to] of type mask type: their count, or 0 or below when none or failed. */
	public synchronized int SearchRecFileEx(String connParams, Date_Time from, Date_Time to, int type) {
		found.clear();
		next = 0;
		TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connParams, -1);
		StubCamera c = PlayerCore.find(info);
		if (c == null || info.iChNo >= c.channels)
			return -1;
		int login = c.login(info.pDevUser, info.pDevPwd);
		if (login != 0)
			return login;
		if ((type & REC_TYPE) == 0)
			return 0;
		for (long[] span : recordings(c, millis(from.year, from.month, from.day, from.hour, from.minute, from.second),
				millis(to.year, to.month, to.day, to.hour, to.minute, to.second))) {
			TVideoFile f = new TVideoFile();
			Calendar s = calendar(span[0]), e = calendar(span[1]);
			f.Channel = info.iChNo;
			f.nFileType = REC_TYPE;
			f.nFileSize = (int) ((span[1] - span[0]) / 1000 * BYTES_PER_SECOND);
			f.syear = s.get(Calendar.YEAR);
			f.smonth = s.get(Calendar.MONTH) + 1;
			f.sday = s.get(Calendar.DAY_OF_MONTH);
			f.shour = s.get(Calendar.HOUR_OF_DAY);
			f.sminute = s.get(Calendar.MINUTE);
			f.ssecond = s.get(Calendar.SECOND);
			f.eyear = e.get(Calendar.YEAR);
			f.emonth = e.get(Calendar.MONTH) + 1;
			f.eday = e.get(Calendar.DAY_OF_MONTH);
			f.ehour = e.get(Calendar.HOUR_OF_DAY);
			f.eminute = e.get(Calendar.MINUTE);
			f.esecond = e.get(Calendar.SECOND);
			f.FileName = String.format("ch%02d_%04d%02d%02d%02d%02d%02d.h264", f.Channel, f.syear, f.smonth, f.sday, f.shour,
					f.sminute, f.ssecond);
			found.add(f);
		}
		return found.size();
	}

	/** The next recording found, or null after the last. */
	public synchronized TVideoFile GetNextRecFile() {
		return next < found.size() ? found.get(next++) : null;
	}

	public synchronized void Release() {
		found.clear();
		next = 0;
	}

	/** The camera's daily recordings cut to [from, to] (local time, ms), in time order: {start, end} each.
	 * Its disk keeps the last KEEP_DAYS days, today included: other days have none. */
	static List<long[]> recordings(StubCamera c, long from, long to) {
		List<long[]> spans = new ArrayList<long[]>();
		Calendar day = midnight(from), today = midnight(System.currentTimeMillis()), first = (Calendar) today.clone();
		first.add(Calendar.DAY_OF_MONTH, 1 - KEEP_DAYS);
		for (; day.getTimeInMillis() <= to && !day.after(today); day.add(Calendar.DAY_OF_MONTH, 1)) {
			if (day.before(first))
				continue;
			for (int[] rec : c.recordings) {
				Calendar s = (Calendar) day.clone(), e = (Calendar) day.clone();
				s.add(Calendar.MINUTE, rec[0]);
				e.add(Calendar.MINUTE, rec[1]);
				long start = Math.max(s.getTimeInMillis(), from), end = Math.min(e.getTimeInMillis(), to);
				if (start < end)
					spans.add(new long[] { start, end });
			}
		}
		return spans;
	}

	static long millis(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	private static Calendar midnight(long ms) {
		Calendar day = calendar(ms);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private static Calendar calendar(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c;
	}
}
