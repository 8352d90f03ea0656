/*
 * Holds one ad's title, description, icon URL and key, plus a weak link back to the provider that
 * made it, so AdViewer can ask that provider to render or release its views. String fields start
 * as empty strings rather than null.
 */
package com.privenex.hiddenappsdetector.ad;

import java.lang.ref.WeakReference;

public class AdResource{
    private String mTitle = "";
    private String mDescription = "";
    private String mIconUrl="";
    private String mKey="";

    /**
     * Yields null once the provider is collected; AdViewer checks for that before rendering or
     * releasing.
     */
    WeakReference<AdProvider> mAdProviderPtr;


    public AdResource(AdProvider provider){
        mAdProviderPtr = new WeakReference<>(provider);
    }

    public AdProvider getAdProvider() {
        return mAdProviderPtr.get();
    }

    public String getDescription(){
        return mDescription;
    }

    public String getIconUrl(){
        return mIconUrl;
    }

    public String getKey(){
        return mKey;
    }

    public String getTitle(){
        return mTitle;
    }

    public void setDescription(String description){
        mDescription = description;
    }

    public void setIconUrl(String iconUrl){
        mIconUrl = iconUrl;
    }

    public void setKey(String key){
        mKey = key;
    }

    public void setTitle(String title){
        mTitle = title;
    }

    /**
     * Only the title is included.
     */
    public String toString(){
        String res = "";
        res += "Title : " + mTitle + "\n";
        return res;
    }
}
