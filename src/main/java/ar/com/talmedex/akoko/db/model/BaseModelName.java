/*
 * Adds a unique display name and a sort position to models imported from named DTO entries; the
 * subclasses' list() methods sort by that position.
 */
package ar.com.talmedex.akoko.db.model;

import android.support.annotation.NonNull;

import ar.com.talmedex.akoko.api.response.AllResponseDTO;

import com.activeandroid.annotation.Column;

public abstract class BaseModelName extends BaseModel {

    @NonNull
    @Column(name = "name", unique = true, index = true)
    public String name;

    /**
     * ORDER is an SQL keyword, so the column is named order_, and queries must sort on order_.
     */
    @Column(name = "order_", index = true)
    public Integer order;

    public BaseModelName() {
    }

    public BaseModelName(AllResponseDTO.BaseNameFormat baseNameFormat) {
        super(baseNameFormat);
        name = baseNameFormat.name;
        order = baseNameFormat.order;
    }

}
