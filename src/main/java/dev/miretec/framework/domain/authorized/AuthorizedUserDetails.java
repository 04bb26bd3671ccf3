/*
 * Exposes a user's authority codes and the departments visible to them.
 */
package dev.miretec.framework.domain.authorized;

import java.util.Set;

public interface AuthorizedUserDetails {

    // 授权编码
    Set<String> getAuthorityCodes();

    Set<String> getVisibleDeparts();
}
