/*
 * Holds production and staging update manifest addresses in public, reassignable static fields.
 */
package com.fennolor.logic.sbxapplogic.JSON;

/**
  * Defines application url constants.
  */
 public class ApplicationUpdateConstant {
    public static String productionUrl;
     
    public static String stagingUrl;

    public static String defaultUrl;
     
    static {
        productionUrl = "https://api.vendor.example/firmwareupgrade/product_update.json";
        stagingUrl = "https://api.stage.vendor.example/firmwareupgrade/product_update.json";
        // This copies the value already set, so later reassigning productionUrl leaves defaultUrl
        // unchanged.
        defaultUrl = ApplicationUpdateConstant.productionUrl;
    }
}
