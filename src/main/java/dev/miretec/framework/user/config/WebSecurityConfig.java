/*
 * Builds the WebFlux security setup that @EnableAutoSecurity imports: password encoding, the login
 * auditor and logger, a security context repository chosen by jwt.enable, the filter chain, the
 * login converter and a first-run super-admin initializer. Login is handled by a custom
 * AuthenticationWebFilter placed where form login would sit. That filter reads credentials through
 * the encrypted converter and checks them against the ReactiveUserDetailsService. It saves the
 * context in the same repository the chain uses and reports outcomes to the auditor. Captcha
 * support is imported only when security.captcha.enable is true.
 */
package dev.miretec.framework.user.config;

import com.anji.captcha.config.AjCaptchaServiceAutoConfiguration;
import com.anji.captcha.config.AjCaptchaStorageAutoConfiguration;
import com.anji.captcha.properties.AjCaptchaProperties;

import dev.miretec.framework.configuration.jwt.JwtProperties;
import dev.miretec.framework.configuration.jwt.JwtSecurityContextRepository;
import dev.miretec.framework.configuration.jwt.TokenProvider;
import dev.miretec.framework.domain.po.User;
import dev.miretec.framework.enums.UserStatus;
import dev.miretec.framework.enums.UserType;
import dev.miretec.framework.handler.JsonAuthenticationFailureHandler;
import dev.miretec.framework.handler.JsonAuthenticationSuccessHandler;
import dev.miretec.framework.handler.JsonLogoutSuccessHandler;
import dev.miretec.framework.service.AuthenticationAuditor;
import dev.miretec.framework.service.AuthenticationLogger;
import dev.miretec.framework.user.config.captcha.CaptchaValidator;
import dev.miretec.framework.user.config.converter.EncryptedAuthenticationConverter;
import dev.miretec.framework.user.config.properties.SecurityProperties;
import dev.miretec.framework.user.domain.UserQo;
import dev.miretec.framework.user.initializer.UserInitializer;
import dev.miretec.framework.user.service.UserService;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UserDetailsRepositoryReactiveAuthenticationManager;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.SecurityWebFiltersOrder;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.ReactiveUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.security.web.server.authentication.AuthenticationWebFilter;
import org.springframework.security.web.server.authentication.HttpStatusServerEntryPoint;
import org.springframework.security.web.server.authentication.ServerAuthenticationConverter;
import org.springframework.security.web.server.authorization.HttpStatusServerAccessDeniedHandler;
import org.springframework.security.web.server.context.ServerSecurityContextRepository;
import org.springframework.security.web.server.context.WebSessionServerSecurityContextRepository;
import org.springframework.security.web.server.util.matcher.ServerWebExchangeMatchers;

import reactor.core.publisher.Mono;

@EnableWebFluxSecurity
@Order(1)
// AJ-Captcha 的自动配置只登记在 spring.factories，Boot 3 不加载它（也拒绝排除它），由下方 AjCaptchaAutoConfiguration 按需导入
@EnableAutoConfiguration
@EnableConfigurationProperties({JwtProperties.class, SecurityProperties.class})
@Import({WebSecurityConfig.AjCaptchaAutoConfiguration.class})
public class WebSecurityConfig {

    /**
     * 密码加密
     */
    @Bean
    public static PasswordEncoder passwordEncoder() {
        // The cast holds because the factory returns a DelegatingPasswordEncoder; stored hashes
        // are expected to carry an {id} prefix such as {bcrypt}.
        final DelegatingPasswordEncoder delegatingPasswordEncoder = (DelegatingPasswordEncoder) PasswordEncoderFactories.createDelegatingPasswordEncoder();
        // Hashes without a prefix are checked as BCrypt instead of being rejected, so unprefixed
        // BCrypt hashes still match; new passwords are still encoded with the factory's default.
        delegatingPasswordEncoder.setDefaultPasswordEncoderForMatches(new BCryptPasswordEncoder());
        return delegatingPasswordEncoder;
    }

    /**
     * 登陆审计
     */
    @Bean
    public AuthenticationAuditor loginAuditor() {
        // Created with new, yet as a bean its @Resource fields for UserService and
        // AuthenticationLogger are still injected by the container.
        return new AuthenticationAuditorImpl();
    }

    /**
     * 默认用户行为记录日志空实现
     */
    @Bean
    @ConditionalOnMissingBean(AuthenticationLogger.class)
    public AuthenticationLogger authenticationLogger() {
        // Used only when the application defines no AuthenticationLogger of its own; every method
        // returns an empty Mono, so the auditor's chains complete without logging anything.
        return new AuthenticationLogger() {
            @Override
            public Mono<Void> success(UserDetails user) {
                return Mono.empty();
            }

            @Override
            public Mono<Void> failure(User user, AuthenticationException exception) {
                return Mono.empty();
            }

            @Override
            public Mono<Void> logout(UserDetails user) {
                return Mono.empty();
            }
        };
    }

    /**
     * 配置JWT校验仓库
     */
    @ConditionalOnProperty(value = "jwt.enable", havingValue = "true")
    @Bean("contextRepository")
    public JwtSecurityContextRepository jwtSecurityContextRepository() {
        // Registered under the name contextRepository so it takes the place of the session
        // repository below; with jwt.enable=true only this one exists.
        return new JwtSecurityContextRepository();
    }

    @ConditionalOnProperty(value = "jwt.enable", havingValue = "false", matchIfMissing = true)
    @Bean
    public ServerSecurityContextRepository contextRepository() {
        // Default when jwt.enable is false or absent: the security context is kept in the
        // WebSession.
        return new WebSessionServerSecurityContextRepository();
    }

    @Bean
    public TokenProvider tokenProvider(JwtProperties properties) {
        // Shared with the logout success handler in the filter chain.
        return new TokenProvider(properties);
    }

    /**
     * 配置安全拦截机制
     */
    @Bean
    public SecurityWebFilterChain springSecurityFilterChain(ServerHttpSecurity http,
                                                            TokenProvider tokenProvider,
                                                            SecurityProperties properties,
                                                            ReactiveUserDetailsService userDetailsService,
                                                            ServerAuthenticationConverter authenticationConverter,
                                                            AuthenticationAuditor authenticationAuditor,
                                                            ServerSecurityContextRepository contextRepository) {
        // Built inside the chain rather than as a bean, so only the login filter uses it; it loads
        // users through userDetailsService and checks the submitted password against the stored
        // one.
        final ReactiveAuthenticationManager authenticationManager = new UserDetailsRepositoryReactiveAuthenticationManager(userDetailsService);
        return http.securityContextRepository(contextRepository).authorizeExchange(spec -> spec
                        .pathMatchers(ArrayUtils.addAll(properties.getAllowUris(), "/api/logout", "/api/login"))
                        .permitAll()
                        .pathMatchers("/api/users/**").authenticated()
                        .anyExchange().authenticated())
                .formLogin(spec -> spec.disable())
                .httpBasic(spec -> spec.disable())
                .logout(spec -> spec.logoutUrl("/api/logout").logoutSuccessHandler(new JsonLogoutSuccessHandler(authenticationAuditor, tokenProvider)))
                .exceptionHandling(spec -> spec
                        // 配置用户未登录返回
                        .authenticationEntryPoint(new HttpStatusServerEntryPoint(HttpStatus.UNAUTHORIZED))
                        // 配置用户无权限返回
                        .accessDeniedHandler(new HttpStatusServerAccessDeniedHandler(HttpStatus.UNAUTHORIZED)))
                .csrf(spec -> spec.disable())
                .addFilterAt(this.configure(authenticationManager, authenticationAuditor ,authenticationConverter, contextRepository), SecurityWebFiltersOrder.FORM_LOGIN)
                .build();
    }

    @Bean
    public ServerAuthenticationConverter encryptedAuthenticateConverter(SecurityProperties securityProperties, ObjectProvider<CaptchaValidator> validator) {
        // ObjectProvider lets the converter be created whether or not a CaptchaValidator bean
        // exists; resolving it is left to the converter.
        return new EncryptedAuthenticationConverter(securityProperties, validator);
    }


    @Bean
    @ConditionalOnMissingBean(UserInitializer.class)
    public UserInitializer userInitializer(UserService userService, SecurityProperties properties) {
        // The returned lambda only starts the work: subscribe() runs the count and the create
        // asynchronously, so the initializer returns before the admin exists.
        return () -> {
            final UserQo qo = new UserQo();
            // Counts existing users whose type is SUPER_ADMIN, matching by the enum name.
            qo.setType(UserType.SUPER_ADMIN.name());
            // 未配置 security.admin-password 时不创建超级管理员
            userService.count(qo)
                    .filter(count -> count == 0 && null != properties.getAdminPassword())
                    .flatMap(count -> {
                        // Reached only when no super admin exists and an admin password is
                        // configured, so a second start or a missing password creates nothing; the
                        // password is handed to createSelective as configured.
                        final User user = new User();
                        user.setUsername("admin");
                        user.setPassword(properties.getAdminPassword());
                        user.setType(UserType.SUPER_ADMIN);
                        user.setEnable(true);
                        user.setApp(false);
                        user.setStatus(UserStatus.NORMAL);
                        user.setPhone("10000000000");
                        user.setName("超级管理员");
                        user.setCode("Administrator");
                        return userService.createSelective(user);
                    }).subscribe();
        };
    }

    /**
     * 自定义登陆配置
     * @param authenticationManager 用户信息校验器
     * @param authenticationAuditor 用户审计
     * @param authenticationConverter 登陆转换器
     * @param contextRepository 安全上下文仓库（会话或 JWT）
     */
    private AuthenticationWebFilter configure(ReactiveAuthenticationManager authenticationManager, AuthenticationAuditor authenticationAuditor, ServerAuthenticationConverter authenticationConverter, ServerSecurityContextRepository contextRepository) {
        AuthenticationWebFilter authenticationFilter = new AuthenticationWebFilter(authenticationManager);
        // Handles only POST to /login or /api/login; other requests pass through to the rest of
        // the chain.
        authenticationFilter.setRequiresAuthenticationMatcher(ServerWebExchangeMatchers.pathMatchers(HttpMethod.POST, "/login", "/api/login"));
        // Both handlers report to the same auditor, so failures feed the error counter and
        // successes reset it.
        authenticationFilter.setAuthenticationFailureHandler(new JsonAuthenticationFailureHandler(authenticationAuditor));
        authenticationFilter.setServerAuthenticationConverter(authenticationConverter);
        authenticationFilter.setAuthenticationSuccessHandler(new JsonAuthenticationSuccessHandler(authenticationAuditor));
        // Without this the filter keeps its default no-op repository and a successful login would
        // not be saved for later requests; passing the chain's repository keeps session or JWT
        // storage consistent.
        authenticationFilter.setSecurityContextRepository(contextRepository);
        return authenticationFilter;
    }

    /**
     * 导入AJ-Captcha的自动配置
     */
    @Configuration
    @EnableConfigurationProperties(AjCaptchaProperties.class)
    @ConditionalOnProperty(value = "security.captcha.enable", havingValue = "true")
    @Import({AjCaptchaServiceAutoConfiguration.class, AjCaptchaStorageAutoConfiguration.class})
    static class AjCaptchaAutoConfiguration {
    }
}
