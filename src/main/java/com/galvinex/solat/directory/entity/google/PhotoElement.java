/*
 * Serializable bean for one photo entry of a Places search result. ResultElement.toDirectoryEntry
 * reads only photo_reference and turns it into a photo request URL; height, width and
 * html_attributions are held alongside it.
 */
package com.galvinex.solat.directory.entity.google;

import java.io.Serializable;

public class PhotoElement  implements Serializable {
    /**
     * Opaque token sent as the photoreference query parameter; stays null when never set.
     */
    private String photo_reference;
     private Integer height;
     private String[] html_attributions;
     private Integer width;
    public void setPhoto_reference(String photo_reference) {
         this.photo_reference = photo_reference;
     }
     public String getPhoto_reference() {
         return photo_reference;
     }

    public void setHeight(Integer height) {
         this.height = height;
     }
     public Integer getHeight() {
         return height;
     }

    public void setHtml_attributions(String[] html_attributions) {
         this.html_attributions = html_attributions;
     }
     public String[] getHtml_attributions() {
         return html_attributions;
     }

    public void setWidth(Integer width) {
         this.width = width;
     }
     public Integer getWidth() {
         return width;
     }

}
