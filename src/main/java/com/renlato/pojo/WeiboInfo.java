/*
 * Holds one page of microblog query results and the posts in it, with their picture lists. Info's
 * setters derive state from other fields. setText cuts the first URL-like run into
 * longText_address, or falls back to the reposted post's text. setPic_urls can borrow a repost's
 * pictures and builds medium and large lists from thumbnail URLs. Since these setters read
 * retweeted_status, it must be set first for the fallbacks to apply. Info can also strip @mentions
 * and #tags# from text.
 */
package com.renlato.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微博查询结果。 statuses：微博列表；previous_cursor：前一页查询游标；
 * next_cursor：下一页查询游标；total_number：返回的记录数
 */
public class WeiboInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Posts on this page; the cursors and the count are kept as strings.
	 */
	private ArrayList<Info> statuses;
	private String previous_cursor;
	private String next_cursor;
	private String total_number;

	public ArrayList<Info> getStatuses() {
		return statuses;
	}

	public void setStatuses(ArrayList<Info> statuses) {
		this.statuses = statuses;
	}

	public String getPrevious_cursor() {
		return previous_cursor;
	}

	public void setPrevious_cursor(String previous_cursor) {
		this.previous_cursor = previous_cursor;
	}

	public String getNext_cursor() {
		return next_cursor;
	}

	public void setNext_cursor(String next_cursor) {
		this.next_cursor = next_cursor;
	}

	public String getTotal_number() {
		return total_number;
	}

	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}
	
	public static void main(String[] args) {
		Info info = new Info();
		System.out.println(info.withoutFilter("模特：张小样 #宅男女神# "+" 更多精彩 关注@示例用户"));
	}

	/**
	 * 单条微博
	 * 
	 */
	public static class Info implements Serializable {
		private static final long serialVersionUID = 1L;
		private String created_at;
		private String id;
		private ArrayList<Pic> pic_urls;// 缩略图
		/**
		 * The large and medium lists are rebuilt from the thumbnail list by setPic_urls.
		 */
		private ArrayList<Pic> pic_urls_large;// 大图
		private ArrayList<Pic> pic_urls_bmiddle;// 中图
		private String bmiddle_pic;
		private String original_pic;
		private String uid;
		private String text;
		private boolean isLongText;// 是否为长微博
		private Info retweeted_status;// 被转发的微博
		/**
		 * Set only by setPic_urls; it has no setter.
		 */
		private boolean isPic = false;// 是否有图
		private boolean isOwner = false;// 是否为自己的微博
		/**
		 * The first URL-like match cut out of the text by setText or setLongText, or null.
		 */
		private String longText_address;// 长微博的网页地址
		
		/**
		 * An @ followed by CJK ideographs, word characters or hyphens; it stops at a space or
		 * other punctuation.
		 */
		private final Pattern AT_PATTERN    = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");
		/**
		 * Two # signs around a run with no #, | or . characters; the match returned includes both
		 * signs.
		 */
		private final Pattern TAG_PATTERN   = Pattern.compile("#([^\\#|.]+)#");
		
		public String getLongText_address() {
			return longText_address;
		}

		public boolean isOwner() {
			return isOwner;
		}

		public void setOwner(boolean isOwner) {
			this.isOwner = isOwner;
		}

		public boolean isPic() {
			return isPic;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;

			// A null text is stored as given and skips URL handling.
			if (text == null) {
				return;
			}
			
			longText_address = getURL(text);
			if (longText_address != null) {// 此处为微博原文		
				this.text = text.replace(longText_address, "");
			} else {
				// With no URL in its own text, a repost takes the reposted post's full text, minus
				// that text's first URL match.
				if (retweeted_status != null && retweeted_status.text != null) {// 被转发的微博，留原文
					this.text = retweeted_status.text;
					longText_address = getURL(this.text );
					if (longText_address != null) {
						this.text = this.text.replace(longText_address, "");
					}
				}
			}
		}

		public boolean isLongText() {
			return isLongText;
		}

		public void setLongText(boolean isLongText) {
			// True is stored as given; false triggers detection from the current text instead.
			if (isLongText) {// 来自外部的状态
				this.isLongText = isLongText;
				return;
			}

			// text must be non-null here, because getURL runs a matcher on it.
			longText_address = getURL(text);
			if (longText_address != null) {// 此处为微博原文
				this.isLongText = true;
				return;
			} else {
				// Any repost with text counts as long, and its text replaces this post's text with
				// the URL removed.
				if (retweeted_status != null && retweeted_status.text != null) {// 被转发的微博，留原文
					this.text = retweeted_status.text;
					longText_address = getURL(text);
					if (longText_address != null) {
						text = text.replace(longText_address, "");
					}
					this.isLongText = true;
					return;
				}
			}
			this.isLongText = false;
		}

		public Info getRetweeted_status() {
			return retweeted_status;
		}

		public void setRetweeted_status(Info retweeted_status) {
			this.retweeted_status = retweeted_status;
		}

		public String getCreated_at() {
			return created_at;
		}

		public void setCreated_at(String created_at) {
			this.created_at = created_at;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public ArrayList<Pic> getPic_urls() {
			return pic_urls;
		}

		public void setPic_urls(ArrayList<Pic> pic_urls) {
			this.pic_urls = pic_urls;
			// Only when no list is given does a repost with at least one picture lend its list and
			// its text, setting isPic.
			if (pic_urls == null) {
				if (retweeted_status != null && retweeted_status.getPic_urls() != null) {//被转发微博有图
					if (retweeted_status.getPic_urls().size() > 0) {
						this.pic_urls = retweeted_status.getPic_urls();
						this.text = retweeted_status.text;
						isPic = true;
					}
				}
			}

			// Still null means neither this post nor a repost supplied pictures.
			if(this.pic_urls == null) {
				isPic = false;
				return;
			}
			
			ArrayList<Pic> pics       = new ArrayList<Pic>(this.pic_urls.size());
			ArrayList<Pic> largePics  = new ArrayList<Pic>(this.pic_urls.size());
			
			for (int i = 0; i < this.pic_urls.size(); i++) {
				String face = this.pic_urls.get(i).getThumbnail_pic();
				// Each URL is the thumbnail URL with "thumbnail" replaced, e.g.
				// .../thumbnail/a.jpg gives .../bmiddle/a.jpg and .../large/a.jpg.
				String pic = face.replace("thumbnail", "bmiddle");
				String largePic = face.replace("thumbnail", "large");
				
				Pic picBmiddle = new Pic();
				Pic picLarge = new Pic();
				picBmiddle.setThumbnail_pic(pic);
				picLarge.setThumbnail_pic(largePic);
				pics.add(picBmiddle);
				largePics.add(picLarge);
			}
			setPic_urls_bmiddle(pics);
			setPic_urls_large(largePics);
		}

		public ArrayList<Pic> getPic_urls_large() {
			return pic_urls_large;
		}

		public void setPic_urls_large(ArrayList<Pic> pic_urls_large) {
			this.pic_urls_large = pic_urls_large;
		}

		public ArrayList<Pic> getPic_urls_bmiddle() {
			return pic_urls_bmiddle;
		}

		public void setPic_urls_bmiddle(ArrayList<Pic> pic_urls_bmiddle) {
			this.pic_urls_bmiddle = pic_urls_bmiddle;
		}

		public String getBmiddle_pic() {
			return bmiddle_pic;
		}

		public void setBmiddle_pic(String head) {
			// Keeps everything up to and including the last slash, e.g. "a/b/c.jpg" is stored as
			// "a/b/".
			int index = head.lastIndexOf("/");
			this.bmiddle_pic = head.substring(0, index + 1);
		}

		public String getOriginal_pic() {
			return original_pic;
		}

		public void setOriginal_pic(String head) {
			int index = head.lastIndexOf("/");
			this.original_pic = head.substring(0, index + 1);
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
		
		public  String getURL(String text) {
			// Matches an optional scheme or "www", then non-CJK, non-space characters up to a dot
			// and one of the listed endings, then the rest of that non-space run. Returns the
			// first such match, or null.
			String regex = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";
	        Pattern p = Pattern.compile(regex);
	        Matcher m = p.matcher(text);
	        if (m.find()) {
	            return m.group(0);
	        } else {
	            return null;
	        }
		}
		
		 /**
	     * 过滤#标签#
	     * 
	     * @param str
	     */
	    public  ArrayList<String> filterTAG(final String str) {
	    	ArrayList<String> list=new ArrayList<String>(10);
	    	Matcher m= TAG_PATTERN.matcher(str);
	    	while(m.find()){
	    		list.add(m.group());
	    	}
	        return list;
	    }

	    /**
	     * 过滤@人
	     * 
	     * @param str
	     */
	    public ArrayList<String> filterAT(final String str) {
	    	ArrayList<String> list=new ArrayList<String>(10);
	    	Matcher m= AT_PATTERN.matcher(str);
	    	while(m.find()){
	    		list.add(m.group());
	    	}
	        return list;
	    }
	    
	    public String withoutFilter(String text) {
	    	for (String str : filterAT(text)) {
				text=text.replace(str, "");
			}
	    	for (String str : filterTAG(text)) {
				text=text.replace(str, "");
			}
	    	return text;
	    }
	}

	/**
	 * Holds one picture URL; setPic_urls also uses it for medium and large URLs.
	 */
	public static class Pic {
		String thumbnail_pic;

		public String getThumbnail_pic() {
			return thumbnail_pic;
		}

		public void setThumbnail_pic(String thumbnail_pic) {
			this.thumbnail_pic = thumbnail_pic;
		}
	}
}
