/*
 * Turns a string holding one [URL]{json}[/URL] template into a SpannableString. The template is
 * replaced by the JSON "text", and that text is made clickable, coloured and not underlined.
 * Strings without the template go through Html.fromHtml instead. Clicking the linked text opens
 * the template's "url" with an ACTION_VIEW intent through Clickable.
 */
package com.lz.localgamewywlx.utils.html;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import java.net.URLDecoder;

import org.json.JSONObject;

public class HtmlTextUtil {

	/**
	 * Clears the underline flag on the draw state for whatever range it covers; here that is the
	 * link text.
	 */
	public static class NoUnderlineSpan extends UnderlineSpan {
		public void updateDrawState(TextPaint drawState) {
			drawState.setUnderlineText(false);
		}
	}

	/**
	 * 设置 描述信息的超链接文字
	 * 
	 * @param context
	 * @param info
	 *            含 [URL]{"text":...,"url":...,"color":...}[/URL] 模版的文字
	 */
	public static SpannableString getClickableSpan(Context context, String info) {
		// Returns null when info is empty or context is null. It also returns null when any step
		// below throws, such as malformed JSON, a closing tag that comes before the opening tag,
		// or a colour Color.parseColor rejects.
		if (!TextUtils.isEmpty(info) && context != null) {
			// 模版：[URL]
			// {"text":"123","url":"www.baidu.com","color":"#00FF00"}[/URL]
			try {
				if (info.contains("[URL]") && info.contains("[/URL]")) {
					// Only the first opening tag and the first closing tag are used; the offsets 5
					// and 6 skip their lengths. For ab[URL]{"text":"go"}[/URL]cd, head is "ab",
					// content is "cd" and txt is "abgocd".
					int urlStartIndex = info.indexOf("[URL]");
					int urlLastIndex = info.indexOf("[/URL]");
					String urlInfo = info.substring(urlStartIndex + 5,
							urlLastIndex);

					JSONObject json = new JSONObject(urlInfo);

					String text = "";
					String url = "";
					String color = "#0000ff";// 默认蓝色
					if (json.has("text")) {
						text = json.getString("text");
					}
					if (json.has("url")) {
						url = json.getString("url");
					}
					if (json.has("color")) {
						color = json.getString("color");
					}

					String head = info.substring(0, urlStartIndex);
					String content = info.substring(urlLastIndex + 6);
					String txt = head + text + content;

					// The search starts after the head, so the link lands on its own text even if
					// the head holds the same words. An empty text gives an empty span there.
					int startIndex = txt.indexOf(text, head.length());
					// Because txt is head followed by text, startIndex equals head.length(); in
					// the example the spans cover 2 to 4.
					int endIndex = startIndex + text.length();
					if (startIndex != -1) {// 找到
						SpannableString spanStr = new SpannableString(txt);
						spanStr.setSpan(new Clickable(context, url),
								startIndex, endIndex,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (!TextUtils.isEmpty(color)) // 设置字体颜色
						{
							// The colour is URL-decoded before parsing, so an encoded value such
							// as "%23ff0000" parses as "#ff0000".
							spanStr.setSpan(
									new ForegroundColorSpan(Color.parseColor(URLDecoder.decode(color))),
									startIndex, endIndex,
									Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}
						spanStr.setSpan(new NoUnderlineSpan(), startIndex,
								endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						return spanStr;
					} else {
						return new SpannableString(Html.fromHtml(info));
					}
				} else {
					return new SpannableString(Html.fromHtml(info));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;

	}

	/**
	 * Keeps the raw url and the context used to launch it; decoding waits until the click.
	 */
	static class Clickable extends ClickableSpan implements View.OnClickListener {
		private String mStringurl;
		private Context context;

		public Clickable(Context context, String url) {
			super();
			this.mStringurl = url;
			this.context = context;
		}
		

		@Override
		public void onClick(View widget) {
			try {
				if (context != null
						&& !TextUtils.isEmpty(mStringurl)) {
				}

				// The stored url is URL-decoded, parsed as a Uri and opened with ACTION_VIEW. Any
				// exception, such as no activity handling the Uri, is printed rather than thrown.
				Intent intent = new Intent();
				intent.setData(Uri.parse(URLDecoder.decode(mStringurl)));
				intent.setAction(Intent.ACTION_VIEW);
				context.startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
