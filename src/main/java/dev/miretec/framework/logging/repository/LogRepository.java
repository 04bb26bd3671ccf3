/*
 * Reactive repository for Log entries; it declares nothing beyond the inherited default
 * operations.
 */
package dev.miretec.framework.logging.repository;

import dev.miretec.framework.logging.domain.Log;
import dev.miretec.framework.repository.DefaultReactiveRepository;

public interface LogRepository extends DefaultReactiveRepository<Log> {
}
