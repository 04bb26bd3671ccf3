/*
 * Maps business codes to display text. The constructor seeds the built-in codes, then each
 * registered LoggingTextModifier may edit the map once Spring has set the bean up, and text()
 * reads it afterwards.
 */
package dev.miretec.framework.logging.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;

public class LoggingTextRegistry implements InitializingBean {
    private final Map<String, String> mapping = new HashMap<>();
    private final List<LoggingTextModifier> modifiers;

    public LoggingTextRegistry(List<LoggingTextModifier> modifiers) {
        this.modifiers = modifiers;
        mapping.put("CREATE", "新增");
        mapping.put("UPDATE", "更新");
        mapping.put("UPDATE_ALL", "更新全部");
        mapping.put("DELETE", "删除");
        mapping.put("SYNC", "同步");
        mapping.put("LOGIN", "系统登录");
        mapping.put("LOGOUT", "退出登录");
    }

    public String text(String code) {
        // An unknown code comes back unchanged, so text("EXPORT") returns "EXPORT".
        return mapping.getOrDefault(code, code);
    }

    @Override
    public void afterPropertiesSet() {
        // Modifiers run in list order, so a later one overrides an entry set by an earlier one.
        modifiers.forEach(modifier -> modifier.modify(mapping));
    }
}
