package trx.util;

import java.util.Locale;

/**
 * Static helpers that build HTML fragments by string concatenation. Optional attributes are left
 * out when null or empty. Text and labels are not escaped here, and callers run encode() on them
 * where needed.
 */
public class HtmlUtil 
{
    public final static String DOCTYPE =
        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">";
    public final static String SPACE = "&nbsp";
    private static final String DQ = "\"";
    private static final String ENCODE_SINGLE_QUOTE="&apos;";
    private static final String SINGLE_QUOTE="\'";
    private static final String ENCODE_SPACE = "&nbsp;";


    public static String headWithTitleMsg(String title)
    {
        // Opens HTML and HEAD but closes only HEAD. The caller closes HTML. The title is not
        // escaped.
        return new StringBuilder().append(DOCTYPE).append("\n").append("<HTML>").append("\n").append("<HEAD>")
            .append("<TITLE>").append(title).append("</TITLE>").append("</HEAD>").append("\n").toString();
    }


    public static String encodeSpace()
    {
        return ENCODE_SPACE;
    }

    /**
     * Return an external style sheet link.
     * e.g. <link rel="stylesheet" type="text/css" href="site_style.css">
     * <br>
     * Request: HtmlUtil.getExtStyleTag(rel, type, href);
     * <br>
     * Return : &lt;link rel="stylesheet" type="text/css" href="site_style.css"&gt;
     *
     * @param rel
     * @param type
     * @param fileName
     * @return String
     */
    public static String getExtStyleTag(String rel, String type, String fileName)
    {
        // All three attributes are always written, and a null argument shows up as "null" in the
        // tag.
        StringBuffer sb = new StringBuffer("<link rel=");
        sb.append(getQuotedString(rel));
        sb.append(" type=");
        sb.append(getQuotedString(type));
        sb.append(" href=");
        sb.append(getQuotedString(fileName));
        sb.append(">");

        return sb.toString();
    }
    /**
     * <p>
     * To return a linked-string...
     * <br>
     * e.g. "<a href="http://url" name="linkName" target="_blank">linkME</a>"
     * <br>
     * Call: HtmlUtil.getAnchorHtml("http://url", "anchorName", "_blank", "linkME");
     * </p>
     *
     * @param url
     * @param name
     * @param target
     * @param label
     * @return String
     */
    public static String getAnchorHtml(String url, String name, String target, String label)
    {
        // Each attribute is written only when non-empty, which is why the shorter overloads pass
        // "" to leave one out. The label is not checked, so a null label becomes the text "null".
        StringBuffer sb = new StringBuffer("<a");

        if (url != null && url.length() > 0)
        {
            sb.append(" href=");
            sb.append(getQuotedString(url));
        }

        if (name != null && name.length() > 0)
        {
            sb.append(" name=");
            sb.append(getQuotedString(name));
        }

        if (target != null && target.length() > 0)
        {
            sb.append(" target=");
            sb.append(getQuotedString(target));
        }

        sb.append(" >");
        sb.append(label);
        sb.append("</a>");

        return sb.toString();
    }
    /**
     * <p>
     * To return a linked-string...
     * <br>
     * e.g. "<a href="http://url" >linkME</a>"
     * <br>
     * Call: HtmlUtil.getAnchorHtml("http://url", "LinkME");
     * </p>
     *
     * @param url
     * @param label
     * @return String
     */
    public static String getAnchorHtml(String url, String label)
    {
        return getAnchorHtml(url, "", "", label);
    }

    /**
     * @param url
     * @param label
     * @param target
     * @return String
     */
    public static String getAnchorHtml(String url, String target, String label)
    {
        return getAnchorHtml(url, "", target, label);
    }


    //@param innerText
    public static String getDivField(String className, String innerText)
    {
        return getDivOrSpanField("div", "", className, "", "", "", innerText);
    }

    //@param innerText
    public static String getSpanField(String className, String innerText)
    {
        return getDivOrSpanField("span", "", className, "", "", "", innerText);
    }

    public static String getDivOrSpanField(String tag, String id,
        String className, String style,
        String title, String event, String innerText)
    {

        //<div id="myId" class="myClass" style="font-size: 10px;" title="myTitle" event="myEvent">
        //MY-VALLAH!
        //</div>
        StringBuffer sb = new StringBuffer("<");
        // The space after the tag name stays even with no attributes, giving for example "<div
        // class=\"x\" >text</div>". A null or empty innerText gives an empty element such as
        // "<span ></span>".
        sb.append(tag).append(" ");

        if (id != null && id.length() > 0)
        {
            sb.append("id=").append(getQuotedString(id)).append(" ");
        }

        if (className != null && className.length() > 0)
        {
            sb.append("class=").append(getQuotedString(className)).append(" ");
        }

        if (style != null && style.length() > 0)
        {
            sb.append("style=").append(getQuotedString(style)).append(" ");
        }

        if (title != null && title.length() > 0)
        {
            sb.append("title=").append(getQuotedString(title)).append(" ");
        }

        if (event != null && event.length() > 0)
        {
            sb.append("event=").append(getQuotedString(event)).append(" ");
        }

        //ship it out
        sb.append(">");

        if (innerText != null && innerText.length() > 0)
        {
            sb.append(innerText);
        }

        sb.append("</").append(tag).append(">");

        return sb.toString();
    }

    /**
     * <input type="submit" name="name" value="value" >
     *
     * @param type --> possible valid values are: submit, hidden, button, reset
     * @param name
     * @param value
     * @return String
     */
    public static String getHtmlButtonField(String type, String name, String value)
    {
        return getHtmlButtonField(type, name, value, "");
    }


    /**
     * <input type="submit" name="name" value="value" event >
     *
     * @param type
     * @param name
     * @param value
     * @param event
     * @return String
     */
    public static String getHtmlButtonField(String type, String name, String value,
        String event)
    {
        // type, name and value are written raw inside quotes, with no empty check, so a null value
        // becomes value="null".
        StringBuffer sb = new StringBuffer("<input type=\"");
        sb.append(type);
        sb.append("\" name=\"");
        sb.append(name);
        sb.append("\" value=\"");
        sb.append(value);
        sb.append("\" ");

        if (event != null && event.length() > 0)
        {
            // event is raw attribute text, for example onclick="go()", and is written verbatim
            // before the closing " >".
            sb.append(event);
        }

        sb.append(" >");

        return sb.toString();
    }


    /**
     * <td><input type="checkbox" name="name" ></td>
     *
     * @param name
     * @return String
     */
    public static String getHtmlCheckBox(final String name)
    {
        return new StringBuilder("<td><input type=\"checkbox\" name=\"").append(name).append("\" ").append("></td>").toString();
    }

    public static String getHtmlCheckBox(String name,boolean hasColumn)
    {
        // With hasColumn true the checkbox is wrapped in a table cell. Without it, only the bare
        // input is returned.
        if(!hasColumn)
            return new StringBuilder("<input type=\"checkbox\" name=\"").append(name).append("\" ").append(">").toString();
        else
            return getHtmlCheckBox(name);
    }

    /**
     * <p>
     * Return an html close tag.
     * <br>
     * e.g. <center> ----->    </center>
     * <br>
     * HtmlUtil.getHtmlCloseTag("center")
     * </p>
     *
     * @param type
     * @return String
     */
    public static String getHtmlCloseTag(final String type)
    {
        StringBuffer sb = new StringBuffer("</");

        // A null or empty type returns "" rather than a bare "</>".
        if ((type != null) && (type.length() >= 1))
        {
            sb.append(type);
            sb.append(">");
        } else
        {
            return "";
        }

        return sb.toString();
    }

    /**
     * <p>
     * Return specified-param-value, hidden-form-tag.
     * <br>
     * e.g. <input type="hidden" name="" value="" id="" >
     * <br>
     * Request: HtmlUtil.getHtmlHiddenField("fieldId", "hiddenFieldName", "actualValue");
     * <br>
     * Return : &lt;input type="hidden" name="hiddenFieldName" value="actualValue" id="fieldId"  &gt;
     * </p>
     *
     * @param id
     * @param name
     * @param value
     * @return String
     */
    public static String getHtmlHiddenField(String id, String name, String value)
    {
        // id is always written, even when empty or null. The two-argument overload leaves it out.
        StringBuffer sb = new StringBuffer("name=\"");
        sb.append(name).append("\" ").append("value=\"").append(value).append("\" ");
        sb.append("id=\"").append(id).append("\" ");
        return getHtmlHiddenField(sb.toString());
    }

    //@param name
    public static String getHtmlHiddenField(String name, String value)
    {
        StringBuffer sb = new StringBuffer("name=\"");
        sb.append(name).append("\" ").append("value=\"").append(value).append("\"");
        return getHtmlHiddenField(sb.toString());
    }

    //@param detail
    public static String getHtmlHiddenField(String detail)
    {
        // detail is raw attribute text and is placed as is between the type and the closing " >".
        StringBuffer sb = new StringBuffer("<input type=\"hidden\" ");
        sb.append(detail);
        sb.append(" >");
        return sb.toString();
    }

    /**
     * <p>
     * Return an html-radio-field.
     * <br>
     * e.g. <input type=radio>Choice 1
     * <br>
     * Return: HtmlUtil.getHtmlInputRadioField("inputRadioName", "inputRadioFieldName",
     *         "inputRadioFieldLable", false);
     * </p>
     *
     * @param id
     * @param name
     * @param value
     * @param lable
     * @param checked
     * @return String
     */
    public static String getHtmlInputRadioField(String id, String name, String value,
        String lable, boolean checked)
    {
        return getHtmlInputRadioField(id, name, value, lable, checked, "");
    }

    /**
     * @param id
     * @param name
     * @param value
     * @param lable
     * @param checked
     * @param disabled
     * @return String
     */
    public static String getHtmlInputRadioField(String id, String name, String value,
        String lable, boolean checked, String disabled)
    {
        return getHtmlInputRadioField(id, name, value, lable, checked, disabled, null);
    }

    /**
     * @param id
     * @param name
     * @param value
     * @param lable
     * @param checked
     * @param disabled
     * @param events
     * @return String
     */
    public static String getHtmlInputRadioField(String id, String name, String value,
        String lable, boolean checked, String disabled,
        String events)
    {
        // name and value are always written. id is written only when non-empty.
        StringBuffer sb = new StringBuffer("<input type=\"radio\" ");
        sb.append("name=\"").append(name);
        sb.append("\" value=\"").append(value).append("\" ");

        if ((id != null) && (id.length() >= 1))
        {
            sb.append("id=\"").append(id).append("\" ");
        }

        if (checked)
        {
            sb.append("checked ");
        }

        if (disabled != null && disabled.length() > 0)
        {
            // disabled is written verbatim, so callers pass the attribute itself, for example
            // "disabled".
            sb.append(disabled).append(" ");
        }

        if (events != null && events.length() > 0)
        {
            sb.append(events);
        }

        // The label follows the closing ">", so it is visible text after the input, not an
        // attribute.
        sb.append(">").append(lable);
        return sb.toString();
    }


    /**
     * <p>
     * Return an html-text-field, e.g. <input type=text>
     * <br>
     * Call: getHtmlTextInputField(String name, String size, String value, String event);
     * <br>
     * Return: <input type=text size=size value="value">
     * </p>
     *
     * @param name
     * @param size
     * @param value
     * @param event
     * @return String
     */
    public static String getHtmlTextInputField(String name, String size,
        String value, String event)
    {
        // An empty id makes the five-argument form leave the id attribute out.
        return getHtmlTextInputField("", name, size, value, event);
    }


    /**
     * <p>
     * Return an html-text-field, e.g. <input type=text>
     * <br>
     * Call: getHtmlTextInputField(String id, String name, String size, String value, String event);
     * <br>
     * Return: <input type=text size=size value="value">
     * </p>
     *
     * @param id
     * @param name
     * @param size
     * @param value
     * @param event
     * @return String
     */
    public static String getHtmlTextInputField(String id, String name, String size,
        String value, String event)
    {
        StringBuffer sb = new StringBuffer("<input type=\"text\" ");

        if ((id != null) && (id.length() > 0))
        {
            sb.append("id=\"").append(id).append("\" ");
        }

        if ((name != null) && (name.length() > 0))
        {
            sb.append("name=\"").append(name).append("\" ");
        }

        if ((size != null) && (size.length() > 0))
        {
            sb.append("size=\"").append(size).append("\" ");
        }

        if ((event != null) && (event.length() > 0))
        {
            // event is raw attribute text and is written before value.
            sb.append(event).append(" ");
        }

        // value is always written, so null becomes value="null". The trailing space plus " >"
        // leaves two spaces before ">".
        sb.append("value=\"").append(value).append("\" ");
        sb.append(" >");

        return sb.toString();
    }

    /**
     * <p>
     * Return an html-text-field, e.g. <input type=text>
     * <br>
     * Call: getHtmlTextInputField(String name, String size, String value);
     * <br>
     * Return: <input type=text size=size value="value">
     * </p>
     *
     * @param name name of the input field
     * @param size size of the input field
     * @param value value of the input field
     * @return String
     */
    public static String getHtmlTextInputField(String name, String size, String value)
    {
        // Same output as the five-argument form with no id and no event.
        StringBuffer sb = new StringBuffer("<input type=\"text\" ");

        if ((name != null) && (name.length() > 0))
        {
            sb.append("name=\"").append(name).append("\" ");
        }

        if ((size != null) && (size.length() > 0))
        {
            sb.append("size=\"").append(size).append("\" ");
        }

        sb.append("value=\"").append(value).append("\" ");
        sb.append(" >");

        return sb.toString();
    }


    /**
     * @param src
     * @param alt
     * @param width
     * @param height
     * @return String
     */
    public static String getImgHtml(String src, String alt, String width, String height)
    {
        //Ex: Request <img src="img/logo.gif">

        StringBuffer sb = new StringBuffer("<img src=");
        // src and alt are always written, so an empty alt gives alt="". width and height are
        // written only when non-empty.
        sb.append(getQuotedString(src));
        sb.append(" alt=");
        sb.append(getQuotedString(alt));

        if (width != null && width.length() > 0)
        {
            sb.append(" width=");
            sb.append(getQuotedString(width));
        }

        if (height != null && height.length() > 0)
        {
            sb.append(" height=");
            sb.append(getQuotedString(height));
        }

        sb.append(" >");

        return sb.toString();
    }


    /**
     * @param src
     * @param alt
     * @return String
     */
    public static String getImgHtml(String src, String alt)
    {
        return getImgHtml(src, alt, "", "");
    }


    /**
     * @param id
     * @param name
     * @param action
     * @param method
     * @param accept
     * @param enctype
     * @param events
     * @param target
     * @return String
     */
    public static String getOpenFormTag(String id, String name, String action,
        String method, String accept, String enctype,
        String events, String target)
    {
        //Example: <form name=form1 action="http://action/goes/here" ONSUBMIT="JAVASCRIPT">
        StringBuffer sb = new StringBuffer("<form");

        // Attributes are written in a fixed order: id, name, action, method, accept, enctype,
        // target, then events.
        if (id != null && id.length() > 0)
        {
            sb.append(" id=");
            sb.append(getQuotedString(id));
        }

        //<form name=form1 >
        if (name != null && name.length() > 0)
        {
            sb.append(" name=");
            sb.append(getQuotedString(name));
        }

        //<form name=form1 action="http://action/goes/here" >
        if (action != null && action.length() > 0)
        {
            sb.append(" action=");
            sb.append(getQuotedString(action));
        }

        //<form name=form1 action="http://action/goes/here" method="post" >
        if (method != null && method.length() > 0)
        {
            sb.append(" method=");
            sb.append(getQuotedString(method));
        }

        if (accept != null && accept.length() > 0)
        {
            sb.append(" accept=");
            sb.append(getQuotedString(accept));
        }

        if (enctype != null && enctype.length() > 0)
        {
            sb.append(" enctype=");
            sb.append(getQuotedString(enctype));
        }

        if (target != null && target.length() > 0)
        {
            sb.append(" target=");
            sb.append(getQuotedString(target));
        }

        if (events != null && events.length() > 0)
        {
            // events is appended with no separating space. It must begin with one, for example "
            // onsubmit=\"check()\"", or it runs into the previous attribute.
            sb.append(events);
        }

        sb.append(">");

        return sb.toString();
    }


    /**
     * @param id
     * @param border
     * @param padding
     * @param spacing
     * @param width
     * @return String
     */
    public static String getOpenTableTag(String id, String border, String padding,
        String spacing, String width)
    {
        // Each attribute is written only when non-empty. padding and spacing become cellPadding
        // and cellSpacing.
        StringBuffer sb = new StringBuffer("<table");

        if (id != null && id.length() > 0)
        {
            sb.append(" id=");
            sb.append(getQuotedString(id));
        }

        if (border != null && border.length() > 0)
        {
            sb.append(" border=");
            sb.append(getQuotedString(border));
        }

        if (padding != null && padding.length() > 0)
        {
            sb.append(" cellPadding=");
            sb.append(getQuotedString(padding));
        }

        if (spacing != null && spacing.length() > 0)
        {
            sb.append(" cellSpacing=");
            sb.append(getQuotedString(spacing));
        }

        if (width != null && width.length() > 0)
        {
            sb.append(" width=");
            sb.append(getQuotedString(width));
        }

        sb.append(" >");

        return sb.toString();
    }


    /**
     * @param border
     * @param width
     * @return String
     */
    public static String getOpenTableTag(String border, String width)
    {
        // The overloads are told apart only by argument count. Three strings means (id, border,
        // width), and four means (border, pad, space, width) with no id.
        return getOpenTableTag("", border, "", "", width);
    }


    /**
     * @param id
     * @param border
     * @param width
     * @return String
     */
    public static String getOpenTableTag(String id, String border, String width)
    {
        return getOpenTableTag(id, border, "", "", width);
    }


    /**
     * @param border
     * @param pad
     * @param space
     * @param width
     * @return String
     */
    public static String getOpenTableTag(String border, String pad,
        String space, String width)
    {
        return getOpenTableTag("", border, pad, space, width);
    }


    /**
     * To return an open-html-tag from a String.
     * <br>
     * To return an html open-tag.  Best explained
     * by example.  Returns open tag if you supply open tag name.
     * <br>
     * Example: get the open <center> tag-->    <center>
     * <br>
     * Request: HtmlUtil.getHtmlOpenTag('center');
     * <br>
     *
     * @param type
     * @return String
     */
    public static String getHtmlOpenTag(final String type)
    {
        StringBuffer tag = new StringBuffer("<");

        if ((type != null) && (type.length() >= 1))
        {
            tag.append(type);
            tag.append(">");
        } else
        {
            return "";
        }

        return tag.toString();
    }


    /**
     * To return a string surrounded by quotes.
     *
     * @param old
     * @return String
     */
    public static String getQuotedString(String old)
    {
        // The value is inserted as is, with no escaping. A double quote inside old ends the
        // attribute early, so callers pass values without one or encode() them first. A null old
        // becomes the text "null" inside the quotes.
        return new StringBuilder().append(DQ).append(old).append(DQ).toString();
    }

    /**
     * <p>
     * Return a select-option tag.
     * <br>
     * e.g. <option value=value id=name>label</option>
     * <br>
     * Call 1: getOptionHtml("name", "value", "label", true); //--> selected
     * <br>
     * Call 2: getOptionHtml("name", "value", "label", false); //--> not selected
     * </p>
     *
     * @param name
     * @param value
     * @param label
     * @param selected
     * @return String
     */
    public static String getOptionHtml(String name, String value, String label, boolean selected)
    {
        // The name argument is rendered as the id attribute, not as name. "selected" comes before
        // value.
        StringBuffer sb = new StringBuffer("<option");

        if (selected)
        {
            sb.append(" selected");
        }

        if (value != null && value.length() > 0)
        {
            sb.append(" value=");
            sb.append(getQuotedString(value));
        }

        if (name != null && name.length() > 0)
        {
            sb.append(" id=");
            sb.append(getQuotedString(name));
        }

        sb.append(">");
        // The label is not escaped, and a null label becomes the text "null".
        sb.append(label);
        sb.append("</option>");

        return sb.toString();
    }

    /**
     * <p>
     * Return a select-option tag.
     * <br>
     * e.g. <option value=value>label</option>
     * <br>
     * Call 1: getOptionHtml("value", "label", true); //--> selected
     * <br>
     * Call 2: getOptionHtml("value", "label", false); //--> not selected
     * </p>
     *
     * @param value
     * @param label
     * @param selected
     * @return String
     */
    public static String getOptionHtml(String value, String label, boolean selected)
    {
        // Same as the four-argument form, without the id attribute.
        StringBuffer sb = new StringBuffer("<option");

        if (selected)
        {
            sb.append(" selected");
        }

        if (value != null && value.length() > 0)
        {
            sb.append(" value=");
            sb.append(getQuotedString(value));
        }

        sb.append(">");
        sb.append(label);
        sb.append("</option>");

        return sb.toString();
    }

    /**
     * <p>
     * Open a drop-down box in html.
     * <br>
     * e.g. <select name=name size=size STYLE="width: 100px" onanyEvent="netScapeBitches">
     * <br>
     * the onevent param is there to support javascript behavior.  If you don't have
     * any just pass null and nothing will be added.
     * </p>
     *
     * @param id
     * @param name
     * @param size
     * @param events
     * @param multiple
     * @return String
     */
    public static String getSelectOpenTag(String id, String name, int size, String events, boolean multiple)
    {
        // A width of 0 means no STYLE width is written.
        return getSelectOpenTag(id, name, size, 0, events, multiple);
    }

    /**
     * <p>
     * Open a drop-down box in html.
     * <br>
     * e.g. <select name=name size=size STYLE="width: 100px" onanyEvent="netScapeBitches">
     * <br>
     * the onevent param is there to support javascript behavior.  If you don't have
     * any just pass null and nothing will be added.
     * </p>
     *
     * @param id
     * @param name
     * @param size
     * @param events
     * @param multiple
     * @param disabled
     * @return String
     */
    public static String getSelectOpenTag(String id, String name, int size, String events, boolean multiple, String disabled)
    {
        // Width 0 as above. disabled is passed through to the full form.
        return getSelectOpenTag(id, name, size, 0, events, multiple, disabled);
    }

    /**
     * <p>
     * Open a drop-down box in html.
     * <br>
     * e.g. <select name=name size=size STYLE="width: 100px" onanyEvent="netScapeBitches">
     * <br>
     * the onevent param is there to support javascript behavior.  If you don't have
     * any just pass null and nothing will be added.
     * </p>
     *
     * @param id
     * @param name
     * @param size
     * @param width
     * @param events
     * @param multiple
     * @return String
     */
    public static String getSelectOpenTag(String id, String name, int size, int width, String events, boolean multiple)
    {
        // "" for disabled means the disabled attribute is left out.
        return getSelectOpenTag(id, name, size, width, events, multiple, "");
    }

    /**
     * <p>
     * Open a drop-down box in html.
     * <br>
     * e.g. <select name=name size=size STYLE="width: 100px" onanyEvent="netScapeBitches">
     * <br>
     * the onevent param is there to support javascript behavior.  If you don't have
     * any just pass null and nothing will be added.
     * </p>
     *
     * @param id
     * @param name
     * @param size
     * @param width
     * @param events
     * @param multiple
     * @param disabled
     * @return String
     */
    public static String getSelectOpenTag(String id, String name, int size, int width, String events, boolean multiple, String disabled)
    {
        // For example, ("s1", "pick", 5, 100, null, false, "") gives <select id="s1" name="pick"
        // size="5" STYLE="width: 100px" >.
        StringBuffer sb = new StringBuffer("<select");

        if (id != null && id.length() > 0)
        {
            sb.append(" id=");
            sb.append(getQuotedString(id));
        }

        //if there is a name, add it...
        if (name != null && name.length() > 0)
        {
            sb.append(" name=");
            sb.append(getQuotedString(name));
        }

        //if there is a size, add it...
        if (size != 0)
        {
            // Only 0 is treated as "no size". A negative size is still written.
            sb.append(" size=");
            sb.append(getQuotedString(String.valueOf(size)));
        }

        //if there is a multiple, add it...
        if (multiple)
        {
            sb.append(" multiple=");
            sb.append(getQuotedString("true"));
        }

        //if there is a width, add it...
        if (width > 0)
        {
            // Only positive widths are written, and the value is in pixels.
            sb.append(" STYLE=\"width: ").append(width).append("px\" ");
        }

        //add javascript behaviors...
        if (events != null && events.length() > 0)
        {
            // Unlike getOpenFormTag, a space is added here, so events need not begin with one.
            sb.append(" ").append(events);
        }

        //add disabled...
        if (disabled != null && disabled.length() > 0)
        {
            // Any non-empty disabled argument produces disabled="disabled". Its own content is
            // ignored.
            sb.append(" disabled=");
            sb.append(getQuotedString("disabled"));
        }

        sb.append(">");

        return sb.toString();
    }


    /**
     * To encode a String into an Html-compatible String
     * <br>
     * rules: &lt; &gt; &quot; and &amp; are replaced by their entities
     * @param input
     * @return String
     */
    public static String encode(String input)
    {
        //create a new string....
        StringBuffer filtered = new StringBuffer(input.length());

        // A null input throws NullPointerException at input.length() above. The initial capacity
        // is only a starting size, and the buffer grows as entities lengthen the text.
        for (int i = 0; i < input.length(); i++)
        {
            char c = input.charAt(i);

            // Each character is checked once, so the "&" of a freshly written entity is never
            // escaped again. For example, "a<b" becomes "a&lt;b". Single quotes and all other
            // characters pass through unchanged.
            if (c == '<')
            filtered.append("&lt;");
            else if (c == '>')
            filtered.append("&gt;");
            else if (c == '"')
            filtered.append("&quot;");
            else if (c == '&')
            filtered.append("&amp;");
            else
            filtered.append(c);
        }
        return (filtered.toString());
    }


    /**
     * decode all the Html entities
     *
     * @param input
     * @return String
     */
    public static String mydecodeAll(String input)
    {
        String sb = StringUtil.replace(input, "&lt;", "<");
        	 sb = StringUtil.replace(sb, "&gt;", ">");
        	 sb = StringUtil.replace(sb, "&quot;", DQ);
        	 // Last, for the same reason as in decodeAll.
        	 sb = StringUtil.replace(sb, "&amp;", "&");

        return sb;
    }


    /**
     * Reverses encode() using replaceAllToken. "&amp;" is decoded last so that a decoded ampersand
     * cannot form a new entity.
     */
    public static String decodeAll(String input)
    {
        String sb = replaceAllToken(input, "&lt;", "<");
        	 sb = replaceAllToken(sb, "&gt;", ">");
        	 sb = replaceAllToken(sb, "&quot;", DQ);
        	 // Doing this first would turn "&amp;lt;" into "&lt;" and then into "<". Done last, it
        	 // yields "&lt;", which is exactly what encode("&lt;") started from.
        	 sb = replaceAllToken(sb, "&amp;", "&");

        return sb;
    }


    /**
     * Replace every occurrence of oldToken in input with newToken.
     *
     * @param input the text to search
     * @param oldToken the token to replace
     * @param newToken the replacement
     * @return String
     */
    public static String replaceAllToken(String input, String oldToken, String newToken)
    {
        StringBuffer sb = new StringBuffer();

        // An empty oldToken returns input unchanged. indexOf("") matches at every position, so
        // start would never advance and the loop below would not end. A null input or oldToken
        // throws NullPointerException.
        if (oldToken.length() == 0 || input.indexOf(oldToken) < 0)
        {
            return input;
        }

        int start = 0;
        int index;

        while ((index = input.indexOf(oldToken, start)) >= 0)
        {
            sb.append(input.substring(start, index)).append(newToken);
            // Scanning resumes in input just past the match, so newToken is never rescanned and
            // matches never overlap. For example, ("aaa", "aa", "b") gives "ba".
            start = index + oldToken.length();
        }

        // Copies the tail after the last match, or the whole input when the only match was at its
        // very end.
        sb.append(input.substring(start));
        return sb.toString();
    }

    /**
     * <p>
     * To replace a null string with something else.
     * <br>
     * Examples of field that would have to have this done
     * to it:
     * <code><td><%=somHtml%></td></code>
     * <br>
     * <code><td><%=HtmlUtil.replaceNullPointer(somHtml, "")%></td></code>
     * </p>
     *
     * @param oldValue
     * @param newValue
     * @return String
     */
    public static String replaceNullPointer(String oldValue, String newValue)
    {
        if (oldValue == null)
        {
            // Only null is replaced. An empty string is returned unchanged, which is how this
            // differs from replaceWithDefault.
            return newValue;
        } else
        {
            return oldValue;
        }
    }

    /**
     * <p>
     * Replace oldValue with newValue if oldValue fails the
     * null/zero-length check.
     * <br>
     * e.g. <td><%=oldValue%></td>
     * <br>
     * oldValue is replaced with newValue if oldValue is null OR length of zero.
     * <p>
     *
     * @param oldValue
     * @param newValue
     * @return String
     */
    public static String replaceWithDefault(String oldValue, String newValue)
    {
        // Both null and "" fall back to newValue.
        if (oldValue == null || oldValue.length() < 1)
        {
            return newValue;
        } else
        {
            return oldValue;
        }
    }


    /**
     * replaceWithDefault() for selectBoxes
     *
     * @param oldValue
     * @param newValue
     * @return String
     */
    public static String replaceSelectValue(String oldValue, String newValue)
    {
        // The placeholder match is exact and case-sensitive. Any other label, or extra whitespace,
        // is kept as a real value.
        if (oldValue == null || oldValue.length() < 1 || oldValue.equals("Please Select One"))
        {
            return newValue;
        } else
        {
            return oldValue;
        }
    }


    /**
     * @param fileName
     * @param loc
     * @return String
     */
    public static String getLocalizedPath(String fileName,java.util.Locale loc)
    {
        String fullPath = "";

        //default to US when no locale is given
        if (loc == null)
        {
            // A null locale falls back to Locale.US. The argument is reassigned locally, and the
            // caller's reference is unchanged.
            loc = Locale.US;
        }

        // Country comes before language, and fileName is appended with no separator, so it must
        // begin with "/". For example, Locale.US with "/index.html" gives
        // "/staticContent/site/US/en/index.html". A locale with no country, such as
        // Locale.ENGLISH, gives "/staticContent/site//en/index.html".
        fullPath = new StringBuilder("/staticContent/site/").append(loc.getCountry()).append("/").append(loc.getLanguage()).append(fileName).toString();

        return fullPath;
    }


}
