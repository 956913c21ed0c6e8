/*
 * Rewrites forum HTML with regular expressions before it is shown. It finds whole img tags, reads
 * their src values, and wraps non-gif images in empty paragraphs so they sit on their own line,
 * optionally adding a max-width style or fixed size attributes. It also pulls out the first
 * non-gif image address, strips ul and table opening tags, and turns HTML into plain text. Each
 * rewrite scans the original string for tags and applies String.replace to a working copy, so
 * every matching copy of a tag is changed.
 */
package com.ralsazo.cbyshare.forum.controller;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Html图片处理类
 */
public class HtmlImageUtils {

	/**
	 * 获取图片的正则表达式
	 */
	private static final String IMGURL_REG = "<\\s*img\\s+([^>]*)\\s*>";

	/**
	 * 获取图片路径的属性
	 */
	private static final String IMGSRC_REG = "http:\"?(.*?)(\"|>|\\s+)";

	/**
	 * Captures a quoted src value. The gif checks test whether this whole match ends in gif
	 * followed by the closing quote.
	 */
	private static final String IMGDIV_REG = "src=\"([^\"]+)\"";

	/**
	 * Html解析图片,并返回限制最大宽度的Html内容（在图片元素两端添加空段落，并加入限制图片宽度的样式）
	 * @param strHtml
	 * @param screenWidth
	 * @return*/
	public static String HtmlImageLimit(String strHtml, int screenWidth) {
		String body = "";
		if (TextUtils.isEmpty(strHtml)) {
			body = "";
		} else if (IsExistsImage(strHtml)) {
			body = strHtml;
			Pattern p = Pattern.compile(IMGURL_REG);
			Matcher matcher = p.matcher(strHtml);
			while (matcher.find()) {
				String imageTag = matcher.group();
				body = HtmlImageAddSection(body, imageTag);
			}
			// The maximum width is the screen width minus 20, so 720 yields max-width:700px. The
			// style block is placed ahead of the body.
			body = "<style type='text/css'> img{width:auto;height:auto;max-width:"
					+ (screenWidth - 20) + "px;} </style>" + body;
		} else {
			body = strHtml;
		}

		return body;
	}

	/**
	 * Html解析图片,在图片元素两端添加空段落以实现换行
	 * @param strHtml
	 * @return
	 */
	public static String HtmlImageLinefeed(String strHtml) {
		String body = "";
		if (TextUtils.isEmpty(strHtml)) {
			body = "";
		} else if (TextUtils.isEmpty(strHtml) == false) {
			if (IsExistsImage(strHtml)) {
				body = strHtml;
				Pattern p = Pattern.compile(IMGURL_REG);
				Matcher matcher = p.matcher(strHtml);
				while (matcher.find()) {
					String imageTag = matcher.group();
					body = HtmlImageAddSection(body, imageTag);
				}
			} else {
				body = strHtml;
			}
		}
		return body;
	}

	/**
	 * Html加工图片处理
	 * @param strHtml
	 * @return
	 */
	public static String ModifyHtmlImage(String strHtml) {
		String body = "";
		if (TextUtils.isEmpty(strHtml)) {
			body = "";
		} else {
			body = strHtml;
			Pattern p = Pattern.compile(IMGURL_REG);
			Matcher matcher = p.matcher(strHtml);
			while (matcher.find()) {
				String imageTag = matcher.group();
				body = replace(body, imageTag);
			}
		}

		return body;
	}

	/**
	 * 给非gif的image tag设置宽高，并在两端追加tag
	 * 
	 * @param content
	 * @param imgTag
	 */
	private static String replace(String content, String imgTag) {
		String res = content;
		Pattern p = Pattern.compile(IMGDIV_REG);
		Matcher matcher = p.matcher(imgTag);
		while (matcher.find()) {
			String imgDiv = matcher.group();
			if (!imgDiv.endsWith("gif\"")) {
				// For src="a.jpg" the tag gains width="80%" height="200" right after the attribute
				// and is then wrapped in empty paragraphs. Gif sources are left unchanged.
				String imgTemp = imgDiv + " width=\"80%\" height=\"200\"";
				String imgNew = imgTag.replace(imgDiv, imgTemp);				
				imgNew = "<p></p> " + imgNew + " <p></p>";
				res = res.replace(imgTag, imgNew);						
			} 
		}

		return res;
	}

	/**
	 * 给非gif的image tag两端追加空段落
	 * 
	 * @param content
	 * @param imgTag
	 */
	private static String HtmlImageAddSection(String content, String imgTag) {
		String srcTag = content;
		Pattern p = Pattern.compile(IMGDIV_REG);
		Matcher matcher = p.matcher(imgTag);
		while (matcher.find()) {
			String imgDiv = matcher.group();
			if (!imgDiv.endsWith("gif\"")) {
				String imgNew = "<p></p> " + imgTag + " <p></p>";
				srcTag = srcTag.replace(imgTag, imgNew);
			}
		}

		return srcTag;
	}

	/**
	 * 检测字符串里是否含有图片（含有src属性）
	 */
	public static boolean IsExistsImage(String html) {
		// True when any src="..." appears anywhere in the text, whether inside an img tag or not.
		Pattern p = Pattern.compile(IMGDIV_REG);
		Matcher matcher = p.matcher(html);
		return matcher.find();
	}

	/**
	 * 获取字符串中的第一张非gif图片的url
	 */
	public static String GetFirstImage(String html) {
		Pattern p = Pattern.compile(IMGURL_REG);
		Matcher matcher = p.matcher(html);
		while (matcher.find()) {
			String imgTag = matcher.group();

			// The match runs from "http:" to the first quote, angle bracket or whitespace. A gif
			// source is skipped only when it ends with a quote.
			Matcher m = Pattern.compile(IMGSRC_REG).matcher(imgTag);
			while (m.find()) {
				String str = m.group();

				if (!str.endsWith(".gif\"")) {
					// Drops the one trailing delimiter, so the returned address keeps its "http:"
					// prefix. Null is returned when every image is a gif or none is found.
					String url = str.substring(0,
							str.length() - "\"".length());
					return url;
				}
			}
		}
		return null;
	}

	// 去除ul开始标签
	public static String ModifyUlTag(String html) {
		String skTemp = html;
		Pattern p = Pattern.compile("<ul.*?>");
		Matcher matcher = p.matcher(skTemp);
		while (matcher.find()) {
			String table = matcher.group();
			// Only opening ul tags and their attributes are removed; the closing tags stay.
			html = html.replace(table, "");
		}

		return html;
	}

	// 去除table
	public static String ModifyTableTag(String html) {
		String skTemp = html;
		Pattern p = Pattern.compile("<table.*?>");
		Matcher matcher = p.matcher(skTemp);
		while (matcher.find()) {
			String table = matcher.group();
			html = html.replace(table, "");
		}
		// Opening and closing table tags are removed, but row and cell tags are kept.
		html = html.replace("</table>", "");

		return html;
	}

	public static String HtmlToText(String inputString) {
		String res;
		// Without a src attribute the input comes back unchanged, tags included. Otherwise script
		// and style blocks are removed along with their content, then every remaining tag is
		// removed, leaving only the text.
		if (IsExistsImage(inputString))
		{
			try {
				String text = "";
				String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
				String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";
				String regEx_html = "<[^>]+>";
	
	
				// Pattern.CASE_INSENSITIVE : 大小写不敏感
				Pattern p_script = Pattern.compile(regEx_script,
						Pattern.CASE_INSENSITIVE);
				Matcher m_script = p_script.matcher(inputString);
				text = m_script.replaceAll(""); // 过滤script标签
	
				Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
				Matcher m_style = p_style.matcher(text);
				text = m_style.replaceAll(""); // 过滤style标签
	
				Pattern p_html = Pattern
						.compile(regEx_html, Pattern.CASE_INSENSITIVE);
				Matcher m_html = p_html.matcher(text);
				text = m_html.replaceAll(""); // 过滤html标签
	
				res = text;
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception during stripping yields an empty string.
				res = "";
			}
		}
		else
		{
			res=inputString;
		}
		return res;
	}

}
