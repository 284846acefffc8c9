package shell.support.sandbox.sdk.core.kit.remote;

/**
 * The header fields of one policy push from the zero-trust engine (SandboxPolicyManager.applyPolicyJson).
 * The watermark rules pick the user texts from here by field id: title, category, the text that
 * is trimmed to its last digits (orderText) and url.
 */
public class PolicyInfo {
    public final String title;
    public final String category;
    public final String orderText;
    public final String url;

    /**
     * The arguments come in the order of the push keys. The first two and the last (the action,
     * the second header value and the inner policy data) are not kept: the inner data is parsed
     * by the caller itself.
     */
    public PolicyInfo(String action, String header, String title, String category, String orderText, String url, String data) {
        this.title = title;
        this.category = category;
        this.orderText = orderText;
        this.url = url;
    }
}
