package dev.miretec.framework.user.service;

import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.service.BaseReactiveService;
import dev.miretec.framework.service.UserFindService;

/**
 * 用户服务：新建用户时以 passwordEncoder 编码密码。
 */
public interface UserService extends BaseReactiveService<User>, UserFindService {
}
