/*
 * Adds an authorization id and a published flag to the audited base entity; the project's Property
 * annotation marks both readonly.
 */
package dev.miretec.framework.domain.authorized;

import dev.miretec.framework.annotations.Property;
import dev.miretec.framework.domain.base.AuditDomain;

public abstract class AuthorizedDomain extends AuditDomain {


    @Property(readonly = true)
    private String authorizeId;

    /**
     * A new instance starts unpublished, but the setter also accepts null.
     */
    @Property(readonly = true)
    private Boolean published = false;

    public void setAuthorizeId(String authorizeId) {
        this.authorizeId = authorizeId;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public String getAuthorizeId() {
        return authorizeId;
    }

    public Boolean getPublished() {
        return published;
    }

}
