package com.drarivik.kbackup.activity.web;

import android.webkit.WebView;

public class BaseWebViewClient {

    /**
     * Uses contains rather than a prefix test and checks in this order, so a URL that contains
     * several command strings goes to the first match. An unknown jsbridge command does nothing
     * and returns true.
     */
    public boolean handleUrl(WebView webview, String url){
        boolean result = true;
        if (url.contains("jsbridge://getTokenAndName")){
            result = handleGetTokenAndName(webview, url);
        }else if (url.contains("jsbridge://goBackOrigin")){
            result = handleGoBackOrigin(webview, url);
        }else if (url.contains("jsbridge://begin")){
            result = handleBegin(webview, url);
        }else if (url.contains("jsbridge://fail")){
            result = handleFail(webview, url);
        }else if (url.contains("jsbridge://success")){
            result = handleSuccess(webview, url);
        }else if (url.contains("jsbridge://select")){
            result = handleSelect(webview, url);
        }else if (url.contains("jsbridge://report")){
            result = handleReport(webview, url);
        }else if (url.contains("jsbridge://loginRedirect/")){
            result = handleLoginRedirect(webview, url);
        }else if (url.contains("jsbridge://redirect")){
            result = handleRedirect(webview, url);
        }else if (!url.contains("jsbridge://")) {
			// Plain URLs are loaded in place, and true is still returned.
			webview.loadUrl(url);
        }
        return result;
    }
    
    /**
     * Default hooks claim the URL without acting on it.
     */
    public boolean handleGetTokenAndName(WebView webview, String url){
        return true;
    }
    
    public boolean handleGoBackOrigin(WebView webview, String url){
        return true;
    }
    
    public boolean handleBegin(WebView webview, String url){
        
        return true;
    }
    
    public boolean handleSuccess(WebView webview, String url){
        
        return true;
    }
    
    public boolean handleFail(WebView webview, String url){
        
        return true;
    }
    
    public boolean handleSelect(WebView webview, String url){
        
        return true;
    }
    
    public boolean handleReport(WebView webview, String url){
        
        return true;
    }
    
    public boolean handleLoginRedirect(WebView webview, String url){
        
        return true;
    }
    
    public boolean handleRedirect(WebView webview, String url){
        
        return true;
    }

}
