/*
 * Renders text containing bracketed emoji names with inline pictures. decodeEmoji turns each
 * [name] found in the application's text table into an img tag. Html.fromHtml then asks an image
 * getter for each tag, and the getter maps the name back to a drawable through the same table, or
 * else Baccarat. QuaviViaWeightApplication.initData must run before these lookups.
 */
package com.pelvalor.android.weight.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.pelvalor.android.weight.QuaviViaWeightApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Emoji {

	public int resourceId;

	public String text;
	
	/**
	 * This field is static, so every Emoji built with a size overwrites it for all instances.
	 */
	public static int emoji_size = 20;
	
	public Map<String ,Integer> mEmojisId = new  HashMap<String ,Integer>();
	
	public ArrayList<String> mEmojisName = new ArrayList<String>();

	public Emoji(){
	}
	
    public Emoji(int _size){
    	
    	emoji_size = _size;
    	 
    	// Counts only non-empty texts, so an empty entry in the table does not use up a resource
    	// number.
    	int resourceIndex = 0;
    	
    	for(int i = 0; i < QuaviViaWeightApplication.getInstance()._texts.length; i++){
    		
    		if(!TextUtils.isEmpty(QuaviViaWeightApplication.getInstance()._texts[i])){
    			
	    		String emoticonsName = "[" + QuaviViaWeightApplication.getInstance()._texts[i] + "]";
	
				String resource_name = QuaviViaWeightApplication.getInstance()._resourceName;
				// Numbers below 10 get a leading zero: prefix mood with index 3 gives mood03, and
				// index 12 gives mood12.
				if (resourceIndex >= 10) {
					resource_name += resourceIndex;
				} else {
					resource_name = resource_name + "0" + resourceIndex;
				}
				// getIdentifier returns 0 when no raw resource of that name exists, and that 0 is
				// stored as the id.
				int emoticonsId = QuaviViaWeightApplication.getAppContext().getResources().getIdentifier(resource_name, "raw", QuaviViaWeightApplication.getAppContext().getPackageName());
				mEmojisName.add(emoticonsName);
				mEmojisId.put(emoticonsName, emoticonsId);
				
				resourceIndex++;
    		}
    	}
    }
	
	private Emoji(int resourceId, String text) {
		this.resourceId = resourceId;
		this.text = text;
	}

	public Emoji getEmoji(int position) {
		// Reads both tables at the same position, so they must be the same length; an index past
		// either throws.
		return new Emoji(QuaviViaWeightApplication.getInstance()._resourceId[position], QuaviViaWeightApplication.getInstance()._texts[position]);
	}

	public Emoji getEmojiByText(String emoji) {
		// Matches the bare name without brackets, which is what decodeEmoji passes. The first
		// equal entry wins, and null means no match.
		int len = QuaviViaWeightApplication.getInstance()._texts.length;
		for (int i = 0; i < len; i++) {
			if (QuaviViaWeightApplication.getInstance()._texts[i].equals(emoji)) {
				return new Emoji(QuaviViaWeightApplication.getInstance()._resourceId[i], QuaviViaWeightApplication.getInstance()._texts[i]);
			}
		}
		return null;
	}

	public int getResourceIdByText(String emoji) {
		int len = QuaviViaWeightApplication.getInstance()._texts.length;
		for (int i = 0; i < len; i++) {
			if (QuaviViaWeightApplication.getInstance()._texts[i].equals(emoji)) {
				return QuaviViaWeightApplication.getInstance()._resourceId[i];
			}
		}
		return 0;
	}

	public int size() {
		return QuaviViaWeightApplication.getInstance()._resourceId.length;
	}
	
	public Spanned getSpannedRate(String text, Context context, int rate) {
		
		String description = "";
		if (!TextUtils.isEmpty(text)) {
			// String.split drops trailing empty pieces, so "a" plus two newlines gives just "a".
			// "a", newline, "b" gives "a<br>b" once the final <br> is cut.
			String[] lines = text.split("\n");
			for (String line : lines) {
				line += "<br>";
				description += line;
			}
			if (description.endsWith("<br>")) {
				description = description.substring(0,
						description.length() - "<br>".length());
			}
		}

		description = decodeEmoji(description);

		return Html.fromHtml(description, new ImageGetter(context, rate), null);
	}

	public Spanned getSpanned(String text, Context context, int sideLength) {
		
		String description = "";
		if (!TextUtils.isEmpty(text)) {
			String[] lines = text.split("\n");
			for (String line : lines) {
				line += "<br>";
				description += line;
			}
			if (description.endsWith("<br>")) {
				description = description.substring(0,
						description.length() - "<br>".length());
			}
		}

		description = decodeEmoji(description);

		return Html.fromHtml(description, new ImageGetterWithSideLength(context, sideLength), null);
	}

	/**
	 * 将[/sample]替换成<img .../> 格式字符串
	 * 
	 * [/smile][/funny]... → <img ../>...
	 * 
	 * @param str
	 *            原字符串
	 * @return 转换后的结果
	 */
	public String decodeEmoji(String str) {

		boolean findStart = false;
		StringBuilder resultBuilder = new StringBuilder();
		StringBuilder nameBuilder = new StringBuilder();
		// Characters after a [ are held in nameBuilder until a ]; all others go straight to
		// resultBuilder. A new [ flushes any pending name as plain text, so in [a[b] only [b] is
		// tried.
		for (char c : str.toCharArray()) {
			if (c == '[') {
				findStart = true;
				resultBuilder.append(nameBuilder);
				resultBuilder.append(c);
				nameBuilder = new StringBuilder();
			} else if (findStart && c != ']') {
				nameBuilder.append(c);
			} else if (c == ']' && findStart) {
				Emoji emoji = null;
				String word = nameBuilder.toString();
				if (!TextUtils.isEmpty(word)) {
					emoji = getEmojiByText(word);
				}
				// The [ appended earlier is still the last character of resultBuilder. Deleting it
				// and appending the tag turns [abc] into an img tag for abc; otherwise the name
				// and ] are restored unchanged.
				if (emoji != null) {
					String s = "<img src=\"" + nameBuilder.toString() + "\">";
					resultBuilder.deleteCharAt(resultBuilder.length() - 1);
					resultBuilder.append(s);
				} else {
					resultBuilder.append(word + "]");
				}
				nameBuilder = new StringBuilder();
				findStart = false;
			} else {
				resultBuilder.append(c);
			}
		}
		// An unclosed [ at the end keeps its name as plain text, so "x [ab" stays "x [ab".
		if (findStart) {
			resultBuilder.append(nameBuilder);
		}

		return resultBuilder.toString();
	}

	private class ImageGetter implements Html.ImageGetter {

		private Context _context;

		private int _rate;

		public ImageGetter(Context context, int rate) {
			_context = context;
			_rate = rate;
		}

		@Override
		public Drawable getDrawable(String source) {
			int id = 0;
			if (getEmojiByText(source) != null) {
				id = getEmojiByText(source).resourceId;
			} else if (Baccarat.getBaccaratByText(source) != null) {
				id = Baccarat.getBaccaratByText(source).resourceId;
			}
			// A name that is neither, e.g. markup in the user's own text, gets no picture.
			if (id == 0) return null;
			
			Drawable d = _context.getResources().getDrawable(id);
			// Scales by integer division: a 60-pixel picture with rate 3 becomes 20 pixels, and a
			// rate of 0 throws ArithmeticException.
			d.setBounds(0, 0, d.getIntrinsicWidth() / _rate, d.getIntrinsicHeight() / _rate);
			return d;
		}
	}

	private class ImageGetterWithSideLength implements Html.ImageGetter {

		private Context _context;

		private int _sideLength;

		public ImageGetterWithSideLength(Context context, int sideLength) {
			_context = context;
			_sideLength = sideLength;
		}

		@Override
		public Drawable getDrawable(String source) {
			int id = 0;
			if (getEmojiByText(source) != null) {
				id = getEmojiByText(source).resourceId;
			} else if (Baccarat.getBaccaratByText(source) != null) {
				id = Baccarat.getBaccaratByText(source).resourceId;
			}
			if (id == 0) return null;
			Drawable d = _context.getResources().getDrawable(id);
			// Every picture becomes a sideLength square, whatever its own size.
			d.setBounds(0, 0, _sideLength, _sideLength);
			return d;
		}
	}
	
	public String getEmoji(String text , Context context){
		
		String description = "";
		
		if(!TextUtils.isEmpty(text)){
			String[] lines = text.split("\n");
			for(String line : lines){
				line += "<br>";
				description += line;
			}
			if(description.endsWith("<br>")){
				description = description.substring(0 , description.length() - "<br>".length());
			}
		}
		
		description = decodeEmoji(description);
		
		// Uses a fixed rate of 3 and returns toString, which keeps the characters but drops the
		// picture spans.
		return Html.fromHtml(description, new ImageGetter(context, 3), null).toString();
	}
}
