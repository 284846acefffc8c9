/*
 * A mutable holder pairing an int position with an optional Bundle; toString builds a log string
 * from encoded labels.
 */
package app.watermark;

import android.os.Bundle;

import app.hook.log.LogUtil;

public class ExtraData {
	public int position = 0;
	public Bundle extras = null;
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		LogUtil.appendTexts("20011f164926061e653b1414672f1e3f64211225", builder, "04160a0546442d105f0e62");
		LogUtil.appendInt(builder, this.position, "5b421b1c5f2a082313");
		// The Bundle may be null and then prints as "null".
		return builder.append(this.extras).append('}').toString();
	}
}
