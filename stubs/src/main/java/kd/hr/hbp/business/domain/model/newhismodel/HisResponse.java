// Stand-in for the HR base layer's history-model response carrying its data.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.io.Serializable;

public class HisResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final T data;

    public HisResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
