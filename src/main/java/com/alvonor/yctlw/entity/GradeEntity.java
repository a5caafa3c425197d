/*
 * Picker entry that shows grade_name and holds GradeChildEntity items in child, which are shown
 * the same way.
 */
package com.alvonor.yctlw.entity;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class GradeEntity implements IPickerViewData {

    public String id;
    public String pid;
    public String grade_name;

    public List<GradeChildEntity> child;

    @Override
    public String getPickerViewText() {
        return grade_name;
    }
}
