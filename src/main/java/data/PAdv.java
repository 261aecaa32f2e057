/*
 * Builds one advert record from the attributes of a DOM element. The element supplies plain and
 * "_ru" variants of the name, tab and long description, plus icon, link and two flags.
 */
package data;

import interfaces.BaseRequestData;

import org.w3c.dom.Element;

public class PAdv extends BaseRequestData{
    
    public int id;
    
    public String name;
    public String name_ru;
    public String tab;
    public String tab_ru;
    public String icon;
    public String link;
    public String long_desc;
    public String long_desc_ru;
    
    public boolean spam;
    public boolean my;

    public PAdv(int _requestType, Element _advElement) {
        this.requestType = _requestType;
        // Integer.parseInt throws NumberFormatException if the attribute is missing, because DOM
        // getAttribute returns an empty string for an absent attribute. The same holds for spam
        // and my.
        this.id = Integer.parseInt(_advElement.getAttribute("id"));
        this.name = _advElement.getAttribute("name");
        this.name_ru = _advElement.getAttribute("name_ru");
        this.tab = _advElement.getAttribute("tab");
        this.tab_ru = _advElement.getAttribute("tab_ru");
        this.icon = _advElement.getAttribute("icon");
        this.link = _advElement.getAttribute("link");
        this.long_desc = _advElement.getAttribute("long_desc");
        this.long_desc_ru = _advElement.getAttribute("long_desc_ru");
        // Any nonzero value counts as true, so "2" gives true as well as "1".
        this.spam = Integer.parseInt(_advElement.getAttribute("spam"))!=0;
        this.my = Integer.parseInt(_advElement.getAttribute("my"))!=0;
    }

}
