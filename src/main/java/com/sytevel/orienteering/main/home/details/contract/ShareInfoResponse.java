/*
 * Reply body for share content: title, content, link, image and desc strings under data.
 */
package com.sytevel.orienteering.main.home.details.contract;

import com.sytevel.orienteering.net.OtResponse;

public class ShareInfoResponse extends OtResponse {

  public Data data;

  public static class Data {
    public String title;
    public String content;
    public String link;
    public String image;
    public String desc;
  }
}
