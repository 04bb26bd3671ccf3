package dev.miretec.blocking;

import dev.miretec.framework.beans.meta.RestBean;
import dev.miretec.framework.controller.BaseController;
import dev.miretec.framework.domain.base.AuditDomain;
import dev.miretec.framework.repository.DefaultRepository;
import dev.miretec.framework.service.impl.BaseServiceImpl;

/**
 * Test-only bean on a blocking repository, service and controller. It lives outside
 * dev.miretec.project so only BlockingRestBeanTest (through BlockingStore) generates it: the
 * relational profile has no blocking registrar and would not start with it.
 */
@RestBean(value = "memos", table = "t_memo", repoClass = DefaultRepository.class,
        serviceClass = BaseServiceImpl.class, controllerClass = BaseController.class)
public class Memo extends AuditDomain {

    /**
     * Extra column; the tests use it to check that an update sending only id and text leaves the
     * name unchanged.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
