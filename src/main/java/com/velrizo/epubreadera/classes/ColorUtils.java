/*
 * Converts an RgbColor into an Android colour int that is 50 points darker. The colour goes
 * through HSL on a 0–255 scale rather than 0–1: toHSL yields hue in degrees plus saturation and
 * lightness, toColorInt lowers the lightness, and toColorIntHSL rebuilds the red, green and blue
 * channels with hueChannel.
 */
package com.velrizo.epubreadera.classes;

import android.graphics.Color;

public final class ColorUtils	// 颜色工具类
{
	/**
	 * 将 RgbColor颜色转换为 HslColor颜色
	 * @param rgb RgbColor颜色对象
	 * @return HslColor颜色对象
	 */
	private static HslColor toHSL(RgbColor rgb)
	{
		if (rgb == null)
			return null;
		// Channels are taken as floats so the divisions below keep fractions. For example
		// (255,0,0) gives fMax 255, fMin 0, delta 255 and fl 127.5.
		float fr = (float)rgb.red;
		float fg = (float)rgb.green;
		float fb = (float)rgb.blue;
		float fMin = Math.min(fr, Math.min(fb, fg));
		float fMax = Math.max(fr, Math.max(fb, fg));
		float delta = fMax - fMin;
		float fh = 0;
		float fs = 0;
		float fl = (fMax + fMin) / 2.0f;
		// A zero delta means grey, which keeps hue and saturation at 0.
		if (delta != 0)
		{
			// Saturation is scaled to 256, so pure red gives 256*255/255 = 256, which is clamped
			// to 255 below.
			if (fl < 128f)
				fs = 256 * delta / (fMax + fMin);
			else
				fs = 256 * delta / (512 - fMax - fMin);
			// These are the channel distances scaled to degrees. For pure red, deltaR = 180 and
			// deltaG = deltaB = 240, so the red branch gives hue 240 - 240 = 0.
			float deltaR = (360 * delta / 2 + (fMax - fr) * 360 / 6) / delta;
			float deltaG = (360 * delta / 2 + (fMax - fg) * 360 / 6) / delta;
			float deltaB = (360 * delta / 2 + (fMax - fb) * 360 / 6) / delta;
			if (fr == fMax)
				fh = deltaB - deltaG;
			else if (fg == fMax)
				fh = 120 + deltaR - deltaB;
			else if (fb == fMax)
				fh = 240 + deltaG - deltaR;
			// The hue is folded into [0, 360).
			if (fh < 0)
				fh += 360;
			if (fh >= 360)
				fh -= 360;
			if (fl >= 256)
				fl = 255;
			if (fs >= 256)
				fs = 255;
		}
		return new HslColor(fh, fs, fl);
	}
	
	/**
	 * Returns a piecewise-linear channel value over the hue circle: it rises from low to high over
	 * 0–60, stays at high until 180, falls back to low by 240, and stays low after that.
	 */
	private static float hueChannel(float low, float high, float hue)
	{
		float f = hue;
		float result;
		// A single wrap is enough because callers pass H, H+120 and H-120 with H in [0, 360),
		// which keeps f within [-120, 480).
		if ( f < 0 )
			f += 360;
		if ( f >= 360 )
			f -= 360;
		if ( f < 60 )
			result = (high - low)*f/60 + low;
		else
		if ( f < 180 )
			result = high;
		else
		if ( f < 240 )
			result = (high - low)*(240 - f)/60 + low;
		else
			result = low;
		return result;		
	}
	
	// 将颜色的亮度降低50后转换为颜色值
	public static int toColorInt(RgbColor rgb)
	{
		// Lightness is on the 0–255 scale, so subtracting 50 darkens by about a fifth. Pure red
		// goes from L 127.5 to 77.5.
		HslColor hsl = toHSL(rgb);
		hsl.lightness -= 50;
		if ( hsl.lightness >= 256 )
			hsl.lightness = 255;
		return toColorIntHSL(hsl);
	}
	
	/**
	 * 将HslColor颜色转换为颜色值
	 * @param hsl HslColor颜色对象
	 * @return 颜色值
	 */
	private static int toColorIntHSL(HslColor hsl)
	{
		// This is the reverse of toHSL on the same 256 scale. With H 0, S 255 and L 77.5: high =
		// 511*77.5/256 ≈ 154.7 and low ≈ 0.3, giving red = hueChannel(120) = high and green = blue
		// = low, which rounds to (155,0,0).
		int result = 0;
		RgbColor rgb = null;
		if ( hsl == null )
			rgb =  null;
		else
		{
			float L = hsl.lightness, S = hsl.saturation, H = hsl.hue;
			float fr = 0, fg = 0, fb = 0;
			if ( S != 0 )
			{
				float high = 0, low = 0;
				if ( L < 128 )
					high = ((256.0f + S)*L)/256.0f;
				else
					high = L + S - (S*L)/256.0f;
				// The upper bound is rounded and capped at 255 so the top channel never exceeds
				// the byte range.
				if ( high > 255 )
					high = Math.round(high);
				if ( high > 254 )
					high = 255;
				// The lower bound mirrors high around L, so (high + low) / 2 equals L.
				low = 2*L - high;
				fr = hueChannel(low, high, H + 120);
				fg = hueChannel(low, high, H);
				fb = hueChannel(low, high, H - 120);
			}
			else
			{
				fr = fg = fb = L;
			}
			// Each channel is clamped to 0..255 before rounding, because a large lightness drop
			// can push low below zero.
			if (fr < 0)
				fr = 0;
			if (fr > 255)
				fr = 255;
			if (fg < 0)
				fg = 0;
			if (fg > 255)
				fg = 255;
			if (fb < 0)
				fb = 0;
			if (fb > 255)
				fb = 255;
			rgb = new RgbColor(Math.round(fr), Math.round(fg), Math.round(fb));
		}
		result = Color.rgb(rgb.red, rgb.green, rgb.blue);
		return result;	
	}
}
