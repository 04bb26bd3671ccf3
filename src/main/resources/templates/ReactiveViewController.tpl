package #{packageName};

import dev.miretec.framework.bean.Result;
import dev.miretec.framework.configuration.annotations.PagedQuery;
import dev.miretec.framework.domain.base.Vo;
import dev.miretec.framework.service.BaseReactiveService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageImpl;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Lists #{beanClass} as #{listViewClass}, generated from its RestBean.
 */
@RestController
@RequestMapping("#{uri}/views")
public class #{className} extends #{superClass} {

    @Autowired
    private BaseReactiveService<#{beanClass}> service;

    @GetMapping("")
    public Mono<Result<List<Vo<#{beanClass}>>>> list(@PagedQuery #{queryType} qo) {
        if (null != qo.getPageable()) {
            return service.getPageList(qo).flatMap(page -> views(Flux.fromIterable(page.getContent()))
                    .map(views -> Result.accept(new PageImpl<>(views, page.getPageable(), page.getTotalElements()))));
        }
        return views(service.getList(qo)).map(Result::accept);
    }

    private Mono<List<Vo<#{beanClass}>>> views(Flux<#{beanClass}> pos) {
        return pos.concatMap(po -> new #{listViewClass}().wrap(po)).collectList();
    }
}
