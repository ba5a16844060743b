/*
 * Holds one slider entry: image_id, image_name, image_url and resource_redirect. All are set once
 * by the constructor; there are no setters, so values never change after construction.
 */
package com.zendator.connect.models;

public class HomeSliderData {
    private String image_id;
    private String image_name;
    private String image_url;
    private String resource_redirect;

    public HomeSliderData(String image_id, String image_name, String image_url, String resource_redirect) {
        this.image_id = image_id;
        this.image_name = image_name;
        this.image_url = image_url;
        this.resource_redirect = resource_redirect;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getResource_redirect() {
        return resource_redirect;
    }
}
