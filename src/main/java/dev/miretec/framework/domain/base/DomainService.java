/*
 * Lets a service expose Spring Data's metadata for its Domain type, which uses String ids.
 */
package dev.miretec.framework.domain.base;

import org.springframework.data.repository.core.EntityInformation;

public interface DomainService {

    EntityInformation<? extends Domain, String> getEntityInformation();
}
