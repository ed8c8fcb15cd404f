/*
 * Provides readers that fetch one child element's text as a String, int, long or boolean from
 * either a DOM element or a pull parser. Each returns the caller's default when the tag is absent,
 * its text cannot be converted or any exception occurs, after printing the stack trace. The pull
 * versions also move the parser past the element they read, so calls must follow the document's
 * tag order.
 */
package com.zalnonix.trickymovingballs;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

class XmlData {
    /**
     * Charset Settings uses both to write its file and to re-encode it for reading.
     */
    protected final String encoding = "UTF-8";

    /**
     * getElementsByTagName matches descendants at any depth; the text is taken only when exactly
     * one matches, so a missing or duplicated tag yields val.
     */
    String LoadNode(Element boardNode, String name, String val){
        try {
            NodeList node = boardNode.getElementsByTagName(name);
            if (node != null && node.getLength() == 1)
                val = node.item(0).getTextContent();
        } catch (Exception e){ e.printStackTrace(); }
        return val;
    }

    int LoadNode(Element boardNode, String name, int val){
        try {
            NodeList node = boardNode.getElementsByTagName(name);
            if (node != null && node.getLength() == 1)
                val = Integer.parseInt(node.item(0).getTextContent());
        } catch (Exception e){ e.printStackTrace(); }
        return val;
    }

    long LoadNode(Element boardNode, String name, long val){
        try {
            NodeList node = boardNode.getElementsByTagName(name);
            if (node != null && node.getLength() == 1)
                val = Long.parseLong(node.item(0).getTextContent());
        } catch (Exception e){ e.printStackTrace(); }
        return val;
    }

    /**
     * Only the exact text "true" gives true; any other text, such as "True", gives false.
     */
    boolean LoadNode(Element boardNode, String name, boolean val){
        try {
            NodeList node = boardNode.getElementsByTagName(name);
            if (node != null && node.getLength() == 1)
                val = node.item(0).getTextContent().equals("true");
        } catch (Exception e){ e.printStackTrace(); }
        return val;
    }

    /**
     * Expects the parser on a start tag. If the name matches, it reads optional text, checks the
     * end tag and moves to the next tag; for an empty element such as <info/>, next() returns
     * END_TAG, so val is kept. If the name differs, the parser does not move.
     */
    String LoadNode(XmlPullParser p, String name, String val){
        try {
            String s = p.getName();
            if(s.equals(name)){
                p.require(XmlPullParser.START_TAG, null, name);
                if(p.next() == XmlPullParser.TEXT){
                    val = p.getText();
                    p.nextTag();
                }
                p.require(XmlPullParser.END_TAG, null, name);
                p.nextTag();
            }
        } catch (Exception e){ e.printStackTrace(); }
        return val;
    }

    /**
     * Same steps as the String form; text that is not a number makes parseInt throw, which returns
     * val.
     */
    int LoadNode(XmlPullParser p, String name, int val){
        try {
            String s = p.getName();
            if(s.equals(name)){
                p.require(XmlPullParser.START_TAG, null, name);
                if(p.next() == XmlPullParser.TEXT){
                    val = Integer.parseInt(p.getText());
                    p.nextTag();
                }
                p.require(XmlPullParser.END_TAG, null, name);
                p.nextTag();
            }
        } catch (Exception e){ e.printStackTrace(); }
        return val;
    }

    long LoadNode(XmlPullParser p, String name, long val){
        try {
            String s = p.getName();
            if(s.equals(name)){
                p.require(XmlPullParser.START_TAG, null, name);
                if(p.next() == XmlPullParser.TEXT){
                    val = Long.parseLong(p.getText());
                    p.nextTag();
                }
                p.require(XmlPullParser.END_TAG, null, name);
                p.nextTag();
            }
        } catch (Exception e){ e.printStackTrace(); }
        return val;
    }

    /**
     * Same steps as the String form, with the "true" rule of the DOM boolean reader.
     */
    boolean LoadNode(XmlPullParser p, String name, boolean val){
        try {
            String s = p.getName();
            if(s.equals(name)){
                p.require(XmlPullParser.START_TAG, null, name);
                if(p.next() == XmlPullParser.TEXT){
                    val = p.getText().equals("true");
                    p.nextTag();
                }
                p.require(XmlPullParser.END_TAG, null, name);
                p.nextTag();
            }
        } catch (Exception e){ e.printStackTrace(); }
        return val;
    }
}
