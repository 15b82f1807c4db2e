package com.Belnolia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Utility {
	public static boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Joins a device's channel snapshots into one picture: a grid with room for count channels
	 * (at least one cell per snapshot read), filled in the files' order. The picture is saved as
	 * a JPEG to picName, which is skipped if it is among the files. Null when no snapshot reads.
	 */
	public static Bitmap compoundBitmap(File[] files, String picName, int count) {
		String target = new File(picName).getAbsolutePath();
		List<Bitmap> shots = new ArrayList<Bitmap>();
		for (File f : files) {
			if (!f.isFile() || f.getAbsolutePath().equals(target))
				continue;
			Bitmap b = decode(f);
			if (b != null)
				shots.add(b);
		}
		if (shots.isEmpty())
			return null;
		int cells = Math.max(count, shots.size());
		int cols = (int) Math.ceil(Math.sqrt(cells));
		int rows = (cells + cols - 1) / cols;
		int w = 640, h = 360, cw = w / cols, ch = h / rows;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.BLACK);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < shots.size(); i++) {
			int x = i % cols * cw, y = i / cols * ch;
			canvas.drawBitmap(shots.get(i), null, new Rect(x, y, x + cw, y + ch), paint);
		}
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			out.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
			FileOutputStream os = new FileOutputStream(target);
			try {
				jpeg.writeTo(os);
			} finally {
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	private static Bitmap decode(File f) {
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
