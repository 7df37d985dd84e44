/*
 * Holds one promoted entry parsed from the server's JSON: display name, image URL, type (compared
 * with "market" on tap), target URL, points text and description. AppPromoDialog's fetch thread
 * sets each field once; the fields are read when the grid is built or a cell is tapped.
 */
package com.dralafen;

public class ItemInfo {

	  private String name;
	    private String img;
	    private String type;
	    private String url;
	    private String points;

	    private String desc;

	    public String getName() {
	        return name;
	    }

	    public void setName(String name) {
	        this.name = name;
	    }

	    public String getImg() {
	        return img;
	    }

	    public void setImg(String img) {
	        this.img = img;
	    }

	    public String getType() {
	        return type;
	    }

	    public void setType(String type) {
	        this.type = type;
	    }

	    public String getUrl() {
	        return url;
	    }

	    public void setUrl(String url) {
	        this.url = url;
	    }

	    public String getPoints() {
	        return points;
	    }

	    public void setPoints(String points) {
	        this.points = points;
	    }

	    public String getDesc() {
	        return desc;
	    }

	    public void setDesc(String desc) {
	        this.desc = desc;
	    }
}
