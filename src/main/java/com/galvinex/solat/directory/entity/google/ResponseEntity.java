/*
 * Top-level bean for a Places search reply: a status string, a next-page token and attributions,
 * plus the ResultElement array whose items can each be converted to a DirectoryEntry.
 */
package com.galvinex.solat.directory.entity.google;

public class ResponseEntity {

     private String[] html_attributions;
     /**
      * Token for requesting the next page of results; null when never set.
      */
     private String next_page_token;
     private String status;
     /**
      * Null rather than empty when never set, so iterate only after a null check.
      */
     private ResultElement[] results;

    public void setHtml_attributions(String[] html_attributions) {
         this.html_attributions = html_attributions;
     }
     public String[] getHtml_attributions() {
         return html_attributions;
     }

    public void setNext_page_token(String next_page_token) {
         this.next_page_token = next_page_token;
     }
     public String getNext_page_token() {
         return next_page_token;
     }

    public void setStatus(String status) {
         this.status = status;
     }
     public String getStatus() {
         return status;
     }

    public void setResults(ResultElement[] results) {
         this.results = results;
     }
     public ResultElement[] getResults() {
         return results;
     }

}
