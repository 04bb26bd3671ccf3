package dev.miretec.framework.auditor.callback;

import dev.miretec.framework.context.UserContext;
import dev.miretec.framework.domain.base.AuditDomain;
import dev.miretec.framework.domain.base.Domain;
import dev.miretec.framework.domain.base.IUser;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Base of the stores' before-convert callbacks: fills the audit fields of an AuditDomain from the
 * logged-in user. An entity without createTime is new and gets createTime, creator and creatorId;
 * every write gets modifyTime, modifier and modifierId. Runs before Spring Data's own auditing
 * (order 100), which would otherwise have set createTime already.
 */
public abstract class AuditorCallback implements Ordered {

    /**
     * Where blocking controllers put the user of the request.
     */
    @Autowired(required = false)
    private UserContext userContext;

    /**
     * The security principal wins; UserContext is asked only when that principal is missing or not
     * an IUser and such a bean exists. With neither, fill gets null.
     */
    public <T extends Domain> T audit(T entity) {
        IUser user = principal(SecurityContextHolder.getContext().getAuthentication());
        return fill(entity, null != user || null == userContext ? user : userContext.getUser());
    }

    @Override
    public int getOrder() {
        // Raising this past 100 would let Spring Data's auditing set createTime first, and then
        // creator and creatorId would never be filled.
        return 0;
    }

    /**
     * Gives null without authentication and for principals that are not IUser, e.g. a plain
     * username string.
     */
    static IUser principal(Authentication authentication) {
        return null != authentication && authentication.getPrincipal() instanceof IUser user ? user : null;
    }

    /**
     * Without a user only the times are filled.
     */
    static <T extends Domain> T fill(T entity, IUser user) {
        if (entity instanceof AuditDomain domain) {
            // One timestamp for both, so a new entity gets equal createTime and modifyTime.
            LocalDateTime now = LocalDateTime.now();
            if (null == domain.getCreateTime()) {
                domain.setCreateTime(now);
                if (null != user) {
                    domain.setCreator(user.getName());
                    domain.setCreatorId(user.getId());
                }
            }
            domain.setModifyTime(now);
            if (null != user) {
                domain.setModifier(user.getName());
                domain.setModifierId(user.getId());
            }
        }
        return entity;
    }
}
