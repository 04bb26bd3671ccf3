package #{packageName};

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller of #{beanClass}, generated from its RestBean.
 */
@RestController
@RequestMapping("#{uri}")
public class #{className} extends #{superClass}<#{beanClass}, #{queryType}> {
}
