/*
 * Mutable holder of policy item attributes with plain getters and setters, and a toString that
 * builds a labelled text dump for logging.
 */
package com.talmeto.encap.policy;

import com.talmeto.reflect.Entry;

import java.util.List;

import app.hook.log.LogUtil;

/**
 * Setters store values without checks; each field keeps its Java default (null, 0, 0.0 or false)
 * until set.
 */
public class PolicyItem {

    private String title;
    /**
     * Raw List whose element type is not checked; getItems returns this same reference, so callers
     * share it with the item.
     */
    private List items;
    private boolean active;
    private int order;
    private String label;
    private String category;
    private String description;
    private int priority;
    private double weight;
    private int limit;
    private int level;
    private String token;
    private boolean enabled;
    private int size;
    private String url;

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public int getLevel() {
        return level;
    }

    public int getSize() {
        return size;
    }

    public int getLimit() {
        return limit;
    }

    public String getDescription() {
        return description;
    }

    public int getOrder() {
        return order;
    }

    public double getWeight() {
        return weight;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        // Builds the text in one StringBuilder. Labels come from Entry.decryptString or from the
        // label argument given to the LogUtil append helpers, whose output format is defined in
        // LogUtil.
        StringBuilder sb = new StringBuilder();
        sb.append(Entry.decryptString("20011f164906061e652f0e1c5f47"));
        sb.append(Entry.decryptString("00011f164926061e6568"));
        // Writes the literal false and, further on, the literal 0 rather than any field value.
        sb.append(false);
        sb.append(Entry.decryptString("5b421e085643150b6310624d"));
        // Each helper gets the builder, the field value, a label string and, for string fields,
        // the quote character to wrap the value.
        LogUtil.appendCharDecoded(sb, title, '\'',"5b421b215c270a5f19");
        LogUtil.appendCharDecoded(sb, description, '\'',"5b421f225e2e62");
        LogUtil.appendBoolDecoded(sb, enabled,"5b420c06483d140f67210a0c1b73");
        // category is appended raw, followed by a closing quote; a null category is written as the
        // text null.
        sb.append(category);
        sb.append('\'');
        sb.append(Entry.decryptString("5b421c22512e62"));
        sb.append(0);
        sb.append(Entry.decryptString("5b420c1c5f28195f19"));
        LogUtil.appendCharDecoded(sb, label, '\'',"5b421f075a27181c5f190a165d4562");
        LogUtil.appendIntDecoded(sb, priority,"5b4210075a2d0e07601f62");
        LogUtil.appendIntDecoded(sb, size, "5b420e1e5a2a135f19");
        sb.append(url);
        sb.append('\'');
        sb.append(Entry.decryptString("5b421f075a34100d610f0a6321"));
        // The (String) cast picks append(String), which writes "null"; a bare append(null) would
        // be ambiguous and not compile.
        sb.append((String) null);
        sb.append('\'');
        sb.append(Entry.decryptString("5b421b215c270a414a0c1614792f14106b216e"));
        LogUtil.appendIntDecoded(sb, order,"5b4207225d2e440f610f0a63");
        LogUtil.appendIntDecoded(sb, limit,"5b420f224841130b5746150f6b316262");
        LogUtil.appendCharDecoded(sb, token, '\'',"5b421c095a340a5f");
        // The double goes through append(double), so 0.5 becomes "0.5" and an unset weight becomes
        // "0.0".
        sb.append(weight);
        sb.append(Entry.decryptString("5b42201a472e190f5f19181c573e1a5822"));
        sb.append((String) null);
        sb.append('\'');
        sb.append(Entry.decryptString("5b42111c5d3d3813541062"));
        LogUtil.appendIntDecoded(sb, level,"5b420e1b5a3313077f0a1b1750352b2c602848142c167335182f4170");
        LogUtil.appendBoolDecoded(sb, active,"5b420a18472a1d134a140a2171360e0f60391a2d195d");
        // append(Object) uses String.valueOf, so the List's own toString is written, or "null"
        // when items was never set.
        sb.append(items);
        sb.append('}');
        return sb.toString();
    }

}
