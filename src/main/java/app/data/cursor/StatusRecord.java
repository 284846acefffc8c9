/*
 * Holds public mutable counters, a flag and a timestamp, and renders them as one string with
 * labels supplied through LogUtil.
 */
package app.data.cursor;

import app.hook.log.LogUtil;

import com.talmeto.reflect.Entry;

public class StatusRecord {
    public int rowsCopied = 0;
    public int count = 0;
    public int index = 0;
    public boolean sourceExhausted = false;
    public long timestamp = 0L;

    /**
     * Only rowsCopied and sourceExhausted are set here; count, index and timestamp start at zero.
     */
    public StatusRecord(int rowsCopied, boolean sourceExhausted) {
        this.rowsCopied = rowsCopied;
        this.sourceExhausted = sourceExhausted;
    }

    @Override
    public String toString() {
        // Each labelled field goes through a LogUtil helper with its key string. The timestamp is
        // appended raw just before the closing brace.
        final StringBuilder sb = new StringBuilder(Entry.decryptID("340f1b12783e191d6119410b4d41130f5e18202c2c2572281e29573770"));
        LogUtil.appendIntDecoded(sb, this.rowsCopied, "5b421f1c4732135f");
        LogUtil.appendIntDecoded(sb, this.count, "5b421b1c482a1b13611562");
        LogUtil.appendIntDecoded(sb, this.index, "5b42020876270b5f");
        LogUtil.appendBoolDecoded(sb, this.sourceExhausted, "5b420916533d2b0b4a10321562351d2c60116e");
        sb.append(this.timestamp);
        sb.append('}');
        return sb.toString();
    }
}
