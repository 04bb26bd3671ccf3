/*
 * Spring service for Log entities; LogManager and SimpleAuthenticationLogger both save entries
 * through its create method.
 */
package dev.miretec.framework.logging.service;

import dev.miretec.framework.logging.domain.Log;
import dev.miretec.framework.service.impl.BaseReactiveServiceImpl;

import org.springframework.stereotype.Service;

@Service
public class LogService extends BaseReactiveServiceImpl<Log> {
}
