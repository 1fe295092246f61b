package com.drarivik.kbackup.net;

import com.drarivik.kbackup.config.ServerHost;
import com.drarivik.kbackup.net.http.HttpClient2;
import com.drarivik.kbackup.utils.FileCopyUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.utils.DateUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Client of the device database that names a phone's brand and model and offers its picture.
 * Answers are XML; queryDeviceInfo turns the root's children into a map, an element with child
 * elements into a nested map and any other element into its text.
 */
final class TabPagerAdapter {

    private static final String QUERY_URL = ServerHost.withHost("http://device-db.example/device/query");

    private static String appKey;

    private final String language;
    private final HttpClient2 httpClient = new HttpClient2();

    TabPagerAdapter(String appKey, String language) {
        TabPagerAdapter.appKey = appKey;
        this.language = language;
    }

    static String getAppKey() {
        return appKey;
    }

    /**
     * Returns an empty map when the query fails or the answer is no XML.
     */
    final HashMap<String, Object> queryDeviceInfo(String brand, String model, String key,
            String device) throws ParserConfigurationException {
        HashMap<String, Object> result = new HashMap<String, Object>();
        HttpResponse2 response = new HttpResponse2();
        String url = QUERY_URL + "?brand=" + encode(brand) + "&model=" + encode(model)
                + "&device=" + encode(device) + "&appkey=" + encode(key) + "&lang=" + language;
        if (httpClient.get(url, response) != 200 || response.getBody() == null) {
            return result;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(response.getBody())).getDocumentElement();
            result = toMap(root);
        } catch (SAXException e) {
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Sets date to the Last-Modified time of url. Returns 0, or -1 when the header is missing or
     * unreadable, or the HTTP status of a failed request.
     */
    final int fetchModifiedDate(String url, Date date) {
        HttpResponse2 response = new HttpResponse2();
        int code = httpClient.head(url, response);
        if (code != 200) {
            return code;
        }
        String modified = response.getHeaders().get("Last-Modified");
        Date parsed = modified == null ? null : DateUtils.parseDate(modified);
        if (parsed == null) {
            return -1;
        }
        date.setTime(parsed.getTime());
        return 0;
    }

    /**
     * Saves url to path. Returns 0, the HTTP status of a failed request, or -10 when writing
     * fails.
     */
    final int downloadFile(String url, String path) {
        HttpResponse2 response = new HttpResponse2(1);
        int code = httpClient.get(url, response);
        if (code != 200 || response.getStream() == null) {
            return code;
        }
        try {
            FileCopyUtil.copyStreamToFile(response.getStream(), path);
            return 0;
        } catch (IOException e) {
            return -10;
        } finally {
            response.close();
        }
    }

    private static HashMap<String, Object> toMap(Element element) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element item = (Element) child;
            boolean nested = false;
            for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
                nested |= n.getNodeType() == Node.ELEMENT_NODE;
            }
            map.put(item.getTagName(), nested ? toMap(item) : item.getTextContent().trim());
        }
        return map;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
