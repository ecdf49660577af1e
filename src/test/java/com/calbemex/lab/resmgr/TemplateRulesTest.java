/*
 * Tests three things: how a LAB_TPL query parameter names a template, how BaseLocalResource maps
 * request URLs to local files, and how CacheInputStream reads its source. A template name loses a
 * leading slash and gains .html when it lacks one, and an empty value gives null.
 * BaseLocalResource is fed from an in-memory map through its file hook, so each path it looks up
 * is visible as a map key.
 */
package com.calbemex.lab.resmgr;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.calbemex.app.LabTest;
import com.calbemex.lab.Config;
import com.calbemex.lab.util.TemplatesManager;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/** Rules under job 11: template names in URLs (TemplatesManager, BaseLocalResource), CacheInputStream. */
public class TemplateRulesTest extends LabTest {

    @Test
    public void templatesManagerUrlRules() {
        // /a/b loses its leading slash and gains .html, giving a/b.html; a value already ending in
        // .html is kept, and the parameters after it are ignored.
        assertEquals("a/b.html", TemplatesManager.getTemplateName("http://h/p.html?LAB_TPL=/a/b"));
        assertEquals("list.html", TemplatesManager.getTemplateName("http://h/p.html?LAB_TPL=list.html&x=1"));
        assertNull(TemplatesManager.getTemplateName("http://h/p.html?LAB_TPL="));
        assertTrue(TemplatesManager.haveTemplateInfoParam("http://h/p.html?LAB_TPL=a"));
        assertFalse(TemplatesManager.haveTemplateInfoParam(null));

        // The parameter is removed together with its & joiner, whether it comes first or last, and
        // a fragment survives; a string with no ? is left unchanged.
        assertEquals("http://h/p?x=1", TemplatesManager.removeTemplateInfo("http://h/p?LAB_TPL=a&x=1"));
        assertEquals("http://h/p?x=1", TemplatesManager.removeTemplateInfo("http://h/p?x=1&LAB_TPL=a"));
        assertEquals("http://h/p#top", TemplatesManager.removeTemplateInfo("http://h/p?LAB_TPL=a#top"));
        assertEquals("LAB_TPL=a", TemplatesManager.removeTemplateInfo("LAB_TPL=a"));

        assertEquals("http://localhost/a/b.html?LAB_DEV=android", TemplatesManager.getRemoteTplUrl("a/b.html"));
    }

    @Test
    public void localResourcePaths() throws Exception {
        final Map<String, String> files = new HashMap<>();
        // The list is read with spaces trimmed and blank lines skipped, so only css/a.css and
        // js/b.js count as package files; other.js exists in the map but is not listed.
        files.put("package-files", "  css/a.css \n\njs/b.js\n");
        for (String path : new String[]{"Application/home.html", "Application/a/b.html", "Application/list.html", "css/a.css", "js/b.js", "other.js"}) {
            files.put(path, "<" + path + ">");
        }
        // Only the file hook is overridden, and a missing key throws FileNotFoundException, as a
        // missing asset file would.
        BaseLocalResource resource = new BaseLocalResource(1) {
            @Override
            protected InputStream getFileInputStream(String path) throws IOException {
                if (!files.containsKey(path)) {
                    throw new FileNotFoundException(path);
                }
                return new ByteArrayInputStream(files.get(path).getBytes("UTF-8"));
            }
        };
        // init() runs before any lookup; the package-files list decides which plain paths are
        // served.
        resource.init();

        // Template requests are served from under Application/ as text/html in UTF-8, with a
        // one-hour max-age header.
        WebResourceResponse home = resource.loadResource(Uri.parse("http://h/x.html?LAB_TPL=home"));
        assertEquals("<Application/home.html>", body(home));
        assertEquals("text/html", home.getMimeType());
        assertEquals("UTF-8", home.getEncoding());
        assertEquals("max-age=3600", home.getResponseHeaders().get("Cache-Control"));
        assertEquals("<Application/a/b.html>", body(resource.loadResource(Uri.parse("http://h/x.html?LAB_TPL=/a/b"))));
        assertEquals("<Application/list.html>", body(resource.loadResource(Uri.parse("http://h/x.html?LAB_TPL=list.html"))));

        // Extra leading slashes in the path are dropped before the lookup, and non-template files
        // get no MIME type.
        WebResourceResponse css = resource.loadResource(Uri.parse("http://h//css/a.css"));
        assertEquals("<css/a.css>", body(css));
        assertNull(css.getMimeType());
        assertEquals("<js/b.js>", body(resource.loadResource(Uri.parse("http://h/js/b.js"))));

        // Null leaves the request to the WebView; that happens for an unlisted file, a path made
        // only of slashes, and a URL with no path.
        assertNull(resource.loadResource(Uri.parse("http://h/other.js")));
        assertNull(resource.loadResource(Uri.parse("http://h///")));
        assertNull(resource.loadResource(Uri.parse("http://h")));

        // Strict mode (the error page) is in PageLoadingTest; without it the network is tried.
        Config.STRICT_TEMPLATE_MODE = false;
        // The flag is static and shared, so the finally block sets it back to true for the other
        // tests.
        try {
            assertNull(resource.loadResource(Uri.parse("http://h/x.html?LAB_TPL=gone")));
        } finally {
            Config.STRICT_TEMPLATE_MODE = true;
        }
    }

    @Test
    public void cacheInputStreamReadsTheWholeStreamFirst() throws Exception {
        ByteArrayInputStream source = new ByteArrayInputStream("abcdef".getBytes("UTF-8"));
        CacheInputStream in = new CacheInputStream(source);
        // The first read drains the whole source into memory, which is why the source reports 0
        // bytes available right after.
        assertEquals('a', in.read());
        assertEquals(0, source.available());
        byte[] buffer = new byte[3];
        assertEquals(3, in.read(buffer));
        assertEquals("bcd", new String(buffer, "UTF-8"));
        // Only 2 bytes remain, so e and f land in slots 1 and 2 while slot 0 keeps b, turning bcd
        // into bef.
        assertEquals(2, in.read(buffer, 1, 2));
        assertEquals("bef", new String(buffer, "UTF-8"));
        assertEquals(-1, in.read());
    }

    private static String body(WebResourceResponse response) throws IOException {
        return IOUtils.toString(response.getData(), "UTF-8");
    }
}
