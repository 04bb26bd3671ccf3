/*
 * Pulls the signed-in user out of a Spring Security context or a UserDetails, treating the
 * principal as an IUser and converting it with toUser().
 */
package dev.miretec.framework.utils;

import dev.miretec.framework.domain.base.IUser;
import dev.miretec.framework.domain.po.User;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 工具类
 */
public class UserUtils {

    public static User extractUser(SecurityContext securityContext) {
        return extractUserDetails(securityContext).toUser();
    }

    public static IUser extractUserDetails(SecurityContext securityContext) {
        // Unchecked cast: a principal that is not an IUser throws ClassCastException.
        return (IUser) securityContext.getAuthentication().getPrincipal();
    }

    public static String extractUserName(SecurityContext securityContext) {
        final IUser userDetails = (IUser) securityContext.getAuthentication().getPrincipal();
        return userDetails.getName();
    }

    public static User toUser(UserDetails userDetails) {
        if (null == userDetails) {
            return null;
        }
        // Unlike the context-based methods, non-IUser details give null instead of throwing.
        if (userDetails instanceof IUser) {
            return ((IUser) userDetails).toUser();
        }
        return null;
    }

}
