/*
 * Holds three framework switches that all start off: resultStyle, debug and shortPassword. Each
 * no-argument method turns one switch on and returns this, so calls chain, as in
 * config.debug().shortPassword(). The setters can also turn a switch back off.
 */
package dev.miretec.framework.config;

public class FrameworkConfiguration {

    /**
     * 统一响应风格
     */
    private boolean resultStyle = false;

    /**
     * 开启调试模式
     */
    private boolean debug = false;

    /**
     * 自动生成short的password
     */
    private boolean shortPassword = false;

    public FrameworkConfiguration resultStyle() {
        resultStyle = true;
        return this;
    }

    public FrameworkConfiguration debug() {
        debug = true;
        return this;
    }

    public FrameworkConfiguration shortPassword() {
        shortPassword = true;
        return this;
    }

    public boolean isResultStyle() {
        return resultStyle;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isShortPassword() {
        return shortPassword;
    }

    public void setResultStyle(boolean resultStyle) {
        this.resultStyle = resultStyle;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setShortPassword(boolean shortPassword) {
        this.shortPassword = shortPassword;
    }

}
