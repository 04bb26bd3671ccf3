package dev.miretec.project.codegen;

import dev.miretec.framework.beans.meta.RestBean;
import dev.miretec.framework.domain.base.Domain;

/**
 * Test-only RestBean whose generated code cannot compile: the class is not public, so the
 * generated repository, service and controller (in another package) cannot name it.
 */
@RestBean("hidden-items")
class HiddenItem extends Domain {
}
