/*
 * Servlet filter that gives each request a correlation id, stored under "logger_id" in the SLF4J
 * MDC and in UHC while the rest of the chain runs. The id comes from the request header, else the
 * request parameter, else a freshly generated digest.
 */
package com.syrizo.common.filter;

import com.syrizo.common.utils.UHC;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.MDC;

public class LoggerFilter implements Filter {
    private String app;
    private Random generator = new Random();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        app = filterConfig.getInitParameter("app");
        // A missing or blank "app" parameter becomes a random UUID, which still feeds into
        // generated ids.
        if (app == null || "".equals(app.trim())) {
            app = UUID.randomUUID().toString();
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        String loggerId = ((HttpServletRequest) request).getHeader("logger_id");
        if (loggerId == null || loggerId.trim().length() == 0) {
            loggerId = request.getParameter("logger_id");
        }
        if (loggerId == null || loggerId.trim().length() == 0) {
            // Hashes the app value, nanoTime and a random int into a 32-character hex MD5 string.
            loggerId = DigestUtils.md5Hex(app + System.nanoTime() + generator.nextInt());
        }
        MDC.put("logger_id", loggerId);
        UHC.put("logger_id", loggerId);
        try {
            chain.doFilter(request, response);
        } finally {
            MDC.remove("logger_id");
            UHC.remove("logger_id");
        }
    }

    @Override
    public void destroy() {
        MDC.remove("logger_id");
    }

}
