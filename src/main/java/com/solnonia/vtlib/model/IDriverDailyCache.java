/*
 * Contract for a store of IDriverDaily records: list them, find one by local date, and save or
 * remove a list of them at once.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IDriverDaily;

import java.util.Collection;
import java.util.List;

import org.joda.time.LocalDate;

public interface IDriverDailyCache {
    Collection<IDriverDaily> values();

    Collection<IDriverDaily> getAll();

    IDriverDaily getByDate(LocalDate date);

    void removeAll(List<? extends IDriverDaily> list);

    void saveAll(List<? extends IDriverDaily> list);
}
