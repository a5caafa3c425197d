/*
 * Picker entry whose only behavior is showing grade_name as its displayed text.
 */
package com.alvonor.yctlw.entity;

import com.contrarywind.interfaces.IPickerViewData;

public class GradeChildEntity implements IPickerViewData {
    public String id;
    public String pid;
    public String grade_name;

    @Override
    public String getPickerViewText() {
        return grade_name;
    }
}
