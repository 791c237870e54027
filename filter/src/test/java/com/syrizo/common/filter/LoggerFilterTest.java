/*
 * Drives LoggerFilter with mock requests and a lambda chain that records MDC logger_id while the
 * chain runs. The tests fix the id's source order (header, then parameter, then a generated
 * 32-hex-digit value) and check that the filter removes it from MDC afterwards, even when the
 * chain throws.
 */
package com.syrizo.common.filter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import javax.servlet.ServletException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class LoggerFilterTest {

    LoggerFilter filter = new LoggerFilter();

    @BeforeEach
    void init() throws ServletException {
        filter.init(new MockFilterConfig());
    }

    /**
     * A one-element array lets the lambda hand out the id; the null check after doFilter shows the
     * entry does not leak to the next request on this thread.
     */
    String idSeenByTheChain(MockHttpServletRequest request) throws Exception {
        String[] seen = new String[1];
        filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> seen[0] = MDC.get("logger_id"));
        assertThat(MDC.get("logger_id")).isNull();
        return seen[0];
    }

    @Test
    void idComesFromTheHeaderElseTheParameterElseIsGenerated() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("logger_id", "from-parameter");
        request.addHeader("logger_id", "from-header");
        assertThat(idSeenByTheChain(request)).isEqualTo("from-header");

        request = new MockHttpServletRequest();
        request.addParameter("logger_id", "from-parameter");
        // A blank header counts as absent, so the parameter is used.
        request.addHeader("logger_id", " ");
        assertThat(idSeenByTheChain(request)).isEqualTo("from-parameter");

        assertThat(idSeenByTheChain(new MockHttpServletRequest())).matches("[0-9a-f]{32}");
    }

    @Test
    void idIsRemovedWhenTheChainThrows() {
        // The chain's ServletException passes through unchanged.
        assertThatThrownBy(() -> filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(),
                (req, res) -> {
                    throw new ServletException("chain failed");
                })).hasMessage("chain failed");
        assertThat(MDC.get("logger_id")).isNull();
    }
}
