package #{packageName};

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.configuration.annotations.PagedQuery;
import dev.miretec.framework.domain.base.Vo;
import dev.miretec.framework.service.BaseService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lists #{beanClass} as #{listViewClass}, generated from its RestBean.
 */
@RestController
@RequestMapping("#{uri}/views")
public class #{className} extends #{superClass} {

    @Autowired
    private BaseService<#{beanClass}> service;

    @GetMapping("")
    public Result<List<Vo<#{beanClass}>>> list(@PagedQuery #{queryType} qo) {
        if (null != qo.getPageable()) {
            return Result.accept(service.getPageList(qo).map(this::view));
        }
        return Result.accept(service.getList(qo).stream().map(this::view).collect(Collectors.toList()));
    }

    private Vo<#{beanClass}> view(#{beanClass} po) {
        return new #{listViewClass}().from(po);
    }
}
