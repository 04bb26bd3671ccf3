package dev.miretec.framework.utils;

import java.net.InetSocketAddress;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.reactive.function.server.ServerRequest;

public class ClientUtil {

    /**
     * 获取客户端请求方IP
     *
     */
    public static String getClientIp(ServerRequest request) {
        // 首先在请求头中获取IP地址
        Optional<String> optional = filteredIp(request, "x-forwarded-for");
        // Headers are tried in order x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP; the
        // first usable one wins.
        if (optional.isPresent()) {
            return optional.get();
        }
        // 继续在请求头中获取IP
        optional = filteredIp(request, "Proxy-Client-IP");
        if (optional.isPresent()) {
            return optional.get();
        }
        // 继续在请求头中获取IP
        optional = filteredIp(request, "WL-Proxy-Client-IP");
        if (optional.isPresent()) {
            return optional.get();
        }
        // 都没有获取到后直接获取远程地址
        return request.remoteAddress().map(InetSocketAddress::getHostString).orElse(null);
    }

    /**
     * Only the first value of the header is checked, and of a comma-separated list its first
     * address; blank values and the literal "unknown" are skipped.
     */
    private static Optional<String> filteredIp(ServerRequest request, String header) {
        return request.headers().header(header).stream()
                .map(ip -> StringUtils.trim(StringUtils.substringBefore(ip, ",")))
                .filter(ip -> StringUtils.isNotBlank(ip) && !"unknown".equals(ip))
                .findFirst();
    }

}
