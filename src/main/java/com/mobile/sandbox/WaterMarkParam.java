/*
 * Collects watermark settings in a fluent Builder that starts from defaults. build() packs them
 * into a fresh Bundle under keys from Entry.decryptString, and exposes that Bundle as
 * watermarkBundle. toString prints a prefix, then the bundle.
 */
package com.mobile.sandbox;

import android.os.Bundle;

import app.hook.log.LogUtil;
import com.talmeto.reflect.Entry;

public class WaterMarkParam {
    //水印参数
    public Bundle watermarkBundle;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // appendDecodedBoth writes the leading text into builder, and the bundle and a closing
        // brace follow.
        LogUtil.appendDecodedBoth("20011f164906061e653b0e225f3920", builder, "00011f164926061e65291a16623a1a58");
        return builder.append(watermarkBundle).append('}').toString();
    }

    public static class Builder{
        //水印字符串
        private String content;
        //水印角度
        private int inclination;
        //水印字体大小
        private int fontSize;
        //水印透明度
        private int transparency;
        //水印颜色
        private String fontColor;
        //水印间距
        private double spacing;
        //水印样式
        private int showStyle;
        //水印显示控制
        private String activity_page;

        /**
         * Defaults are font size 16, inclination 32, transparency 90, spacing 1.5 and style 0. The
         * content and activity page stay null until set.
         */
        public Builder(){
            this.fontSize = 16;
            this.inclination = 32;
            this.fontColor = Entry.decryptString("545a535113795f");
            this.transparency = 90;
            // The float 1.5f widens to exactly 1.5 as a double.
            this.spacing = 1.5f;
            this.showStyle = 0;
        }

        public Builder setActivity_page(String activity_page) {
            this.activity_page = activity_page;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setFontColor(String fontColor) {
            this.fontColor = fontColor;
            return this;
        }

        public Builder setFontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder setInclination(int inclination) {
            this.inclination = inclination;
            return this;
        }

        public Builder setShowStyle(int showStyle) {
            this.showStyle = showStyle;
            return this;
        }

        public Builder setSpacing(double spacing) {
            this.spacing = spacing;
            return this;
        }

        public Builder setTransparency(int transparency) {
            this.transparency = transparency;
            return this;
        }

        /**
         * Each call makes a new Bundle, so one builder can produce several independent params.
         */
        public WaterMarkParam build(){

            WaterMarkParam waterMarkParam = new WaterMarkParam();
            Bundle bundle = new Bundle();

            bundle.putString(Entry.decryptString("140f090556271b"),this.content);
            bundle.putInt(Entry.decryptString("04091516"),this.fontSize);
            // Only the inclination is stored as text: 32 becomes "32", while the other numbers go
            // in as int or double.
            bundle.putString(Entry.decryptString("10140a15622e1518"),this.inclination+"");
            bundle.putInt(Entry.decryptString("03140a1b4841061e5b151027"),this.transparency);
            bundle.putString(Entry.decryptString("140f071c49"),this.fontColor);
            bundle.putDouble(Entry.decryptString("04120a1856"),this.spacing);
            bundle.putInt(Entry.decryptString("1b0909166c2614085b"),this.showStyle);
            // A page or content that was never set is put into the Bundle as a null value.
            bundle.putString(Entry.decryptString("16031f22452a1b23711b0e0d63"), this.activity_page);

            waterMarkParam.watermarkBundle = bundle;
            return waterMarkParam;
        }
    }


}
