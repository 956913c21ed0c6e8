/*
 * Java never edits the document itself: each public method builds a JavaScript call on the page's
 * RE object and passes it to exec. exec queues calls in pending until the page has loaded, then
 * replays the queue in order. The page reports back through the RE_BRIDGE interface:
 * Bridge.onChange stores the HTML in contents on the browser thread and posts the style list to
 * the listener on the UI thread. setHtml also updates contents at once, so getHtml returns the new
 * HTML before the page answers.
 */
package com.ralsazo.cbyshare.forum.view.custom.richtexteditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich-text editor of forum topics: a WebView holding one contenteditable block. Toolbar calls run
 * the browser's editing commands; after every change the page hands back its HTML (read with
 * {@link #getHtml()}) and the styles at the cursor (to the {@link OnDecorationStateListener}).
 */
public class RichEditor extends WebView {

    /** Styles reported at the cursor. */
    public enum Type {
        BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, SUBSCRIPT, SUPERSCRIPT, H1, H2, H3, H4, H5, H6
    }

    public interface OnDecorationStateListener {
        void onStateChangeListener(String text, List<Type> types);
    }

    /**
     * RE.exec focuses the editor, runs the command, then reports. RE.cb collects active styles and
     * uppercases their names, so 'strikeThrough' becomes STRIKETHROUGH and an h3 block becomes H3,
     * matching Type.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,user-scalable=no\">"
            + "<style>html,body{margin:0;padding:0}#editor{outline:0;min-height:100%;word-wrap:break-word}"
            + "#editor:empty:before{content:attr(placeholder);color:#aaa}img{max-width:100%}</style></head>"
            + "<body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var RE={e:document.getElementById('editor')};"
            + "RE.cb=function(){var t=[],q=function(c){try{return document.queryCommandState(c)}catch(x){return false}};"
            + "['bold','italic','underline','strikeThrough','subscript','superscript'].forEach(function(c){if(q(c))t.push(c.toUpperCase())});"
            + "var f=document.queryCommandValue('formatBlock');if(/^h[1-6]$/i.test(f))t.push(f.toUpperCase());"
            + "RE_BRIDGE.onChange(RE.e.innerHTML,t.join(','))};"
            + "RE.exec=function(c,v){RE.e.focus();document.execCommand(c,false,v||null);RE.cb()};"
            + "RE.setHtml=function(h){RE.e.innerHTML=h;RE.cb()};"
            + "RE.insertImage=function(s,w){RE.exec('insertHTML','<style type=\"text/css\"> img{width:auto;height:auto;max-width:'+w+'px;}</style><img src=\"'+s+'\" alt=\"\"><br>')};"
            + "['input','keyup','mouseup','touchend'].forEach(function(n){RE.e.addEventListener(n,RE.cb)});"
            + "document.addEventListener('selectionchange',RE.cb);"
            + "</script></body></html>";

    /**
     * Written on a browser thread and read on the UI thread, hence volatile.
     */
    private volatile String contents = "";
    private OnDecorationStateListener listener;
    /**
     * Set once, when the page has finished loading.
     */
    private boolean ready;
    /**
     * Calls made before the page loads, kept in call order.
     */
    private final List<String> pending = new ArrayList<String>();

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        setVerticalScrollBarEnabled(false);
        // The name must match RE_BRIDGE in the page's script.
        addJavascriptInterface(new Bridge(), "RE_BRIDGE");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // ready is set first, so exec runs each queued call instead of adding it back to
                // the list being walked.
                ready = true;
                for (String js : pending) {
                    exec(js);
                }
                pending.clear();
            }
        });
        // Local image paths (as inserted) resolve against a file: base.
        loadDataWithBaseURL("file:///android_asset/", PAGE, "text/html", "utf-8", null);
    }

    /** Called by the page, on a browser thread, after every change of text or cursor. */
    private class Bridge {
        @JavascriptInterface
        public void onChange(String html, final String state) {
            contents = html;
            // The listener runs on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // Example: state "BOLD,H2" gives [BOLD, H2].
                        List<Type> types = new ArrayList<Type>();
                        for (String name : state.split(",")) {
                            try {
                                types.add(Type.valueOf(name));
                            } catch (IllegalArgumentException e) {
                                // An empty state has no style names.
                            }
                        }
                        // The listener gets both the raw comma-separated string and the parsed
                        // list.
                        listener.onStateChangeListener(state, types);
                    }
                }
            });
        }
    }

    private void exec(String js) {
        // exec can run before this class's field initializers if a superclass constructor calls
        // the overridden setPadding; pending is then still null, and the call is dropped.
        if (pending == null) {
            return;
        }
        if (!ready) {
            pending.add(js);
        } else if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(js, null);
        } else {
            loadUrl("javascript:" + js);
        }
    }

    private void command(String name, String value) {
        // JSONObject.quote makes a JavaScript string literal, so quotes in a value cannot end it;
        // for example, setBold sends RE.exec("bold",null);
        exec("RE.exec(" + JSONObject.quote(name) + "," + (value == null ? "null" : JSONObject.quote(value)) + ");");
    }

    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        this.listener = listener;
    }

    public void setHtml(String html) {
        // null becomes an empty document.
        contents = html == null ? "" : html;
        exec("RE.setHtml(" + JSONObject.quote(contents) + ");");
    }

    public String getHtml() {
        return contents;
    }

    public void setEditorHeight(int px) {
        exec("RE.e.style.minHeight='" + px + "px';");
    }

    public void setEditorFontSize(int px) {
        exec("RE.e.style.fontSize='" + px + "px';");
    }

    public void setEditorFontColor(int color) {
        // The mask drops alpha: 0xFF336699 becomes #336699.
        exec("RE.e.style.color='" + String.format("#%06X", 0xFFFFFF & color) + "';");
    }

    /** Padding of the text inside the page, in CSS pixels. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Sets the editor's CSS padding in top, right, bottom, left order; the WebView's own
        // padding is left as it is.
        exec("RE.e.style.padding='" + top + "px " + right + "px " + bottom + "px " + left + "px';");
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.e.setAttribute('placeholder'," + JSONObject.quote(placeholder) + ");");
    }

    public void setBold() {
        command("bold", null);
    }

    public void setItalic() {
        command("italic", null);
    }

    public void setUnderline() {
        command("underline", null);
    }

    public void setStrikeThrough() {
        command("strikeThrough", null);
    }

    public void setSubscript() {
        command("subscript", null);
    }

    public void setSuperscript() {
        command("superscript", null);
    }

    public void setHeading(int level) {
        // level goes into the tag as given; for example, 3 sends formatBlock with <h3>.
        command("formatBlock", "<h" + level + ">");
    }

    public void setAlignLeft() {
        command("justifyLeft", null);
    }

    public void setAlignCenter() {
        command("justifyCenter", null);
    }

    public void setAlignRight() {
        command("justifyRight", null);
    }

    public void undo() {
        command("undo", null);
    }

    public void redo() {
        command("redo", null);
    }

    /** Inserts a local image, at most widthPx pixels wide, at the cursor. */
    public void insertImage(String path, String widthPx) {
        // The path goes inside a quoted src attribute of the inserted HTML, so these characters
        // become entities; & comes first so the later entities are not escaped twice.
        String src = path.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;");
        // widthPx is used as the CSS max-width number; for example, "300" gives max-width:300px.
        exec("RE.insertImage(" + JSONObject.quote(src) + "," + JSONObject.quote(widthPx) + ");");
    }
}
