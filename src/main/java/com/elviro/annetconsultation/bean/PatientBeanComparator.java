/*
 * Orders patients by bed number in natural order: runs of digits compare by numeric value, letters
 * compare without regard to case, and at each position digits come before other characters, which
 * come before letters. A null bed number sorts first. compare walks both strings with cursor
 * fields that compareNumbers and compareOther read and advance, so one instance must not run two
 * comparisons at the same time.
 */
package com.elviro.annetconsultation.bean;

import java.util.Comparator;

//床位号排序
public class PatientBeanComparator implements Comparator<PatientBean> {
    private String bedNo1,bedNo2;   //床位字符串
    private int pos1,pos2;      //这两个变量为当前比较的位置
    private int len1,len2;      //床位字符串长度

    public int compare(PatientBean arg0, PatientBean arg1) {
        int iRet = -1;
        bedNo1 = arg0.getBedNo();
        bedNo2 = arg1.getBedNo();

        // Null sorts before any string, and two nulls are equal.
        if (bedNo1 == null)
            if (bedNo2 == null)
                iRet = 0;
            else
                iRet = -1;
        else if (bedNo2 == null)
            iRet = 1;
        else {
            len1 = bedNo1.length();
            len2 = bedNo2.length();
            pos1 = pos2 = 0;

            iRet = 0;
            // Each pass compares one token and stops at the first difference; compareNumbers
            // leaves the cursors on the last digit of a run, so the increments below move past it.
            while (iRet == 0 && pos1 < len1 && pos2 < len2)
            {
                char ch1 = bedNo1.charAt(pos1);
                char ch2 = bedNo2.charAt(pos2);
                if (Character.isDigit(ch1)) {
                    if (Character.isDigit(ch2))
                        iRet = compareNumbers();
                    else
                        iRet = -1;
                } else if (Character.isLetter(ch1)) {
                    if (Character.isLetter(ch2))
                        iRet = compareOther(true);
                    else
                        iRet = 1;
                } else {
                    if (Character.isDigit(ch2))
                        iRet = 1;
                    else if (Character.isLetter(ch2))
                        iRet = -1;
                    else
                        iRet = compareOther(false);
                }
                ++pos1;
                ++pos2;
            }

            // All tokens matched, so the shorter string comes first: "3" against "3A" gives 1 - 2
            // = -1.
            if (iRet == 0)
                iRet = len1 - len2;
        }

        return iRet;
    }

    /**
     * Finds each digit run, skips its leading zeros and compares significant lengths first, so "2"
     * sorts before "10"; runs of equal length compare digit by digit.
     */
    private int compareNumbers() {
        int iRet, begin1 = pos1, end1, begin2 = pos2, end2;
        end1 = pos1 + 1;
        while (end1 < len1 && Character.isDigit(bedNo1.charAt(end1))) {
            ++end1;
        }
        while (pos1 < end1 && bedNo1.charAt(pos1) == '0') {
            ++pos1;
        }

        end2 = pos2 + 1;
        while (end2 < len2 && Character.isDigit(bedNo2.charAt(end2))) {
            ++end2;
        }
        while (pos2 < end2 && bedNo2.charAt(pos2) == '0') {
            ++pos2;
        }

        iRet = (end1 - pos1) - (end2 - pos2);
        if (iRet == 0) {
            do {
                // For "007" against "7" the values match and the result is 1 - 3 = -2, placing
                // "007" first.
                if (pos1 >= end1 || pos2 >= end2) {
                    // Steps back one so the caller's increment lands just past the run.
                    --pos1;
                    --pos2;
                    // 数值相同时，前导零较多的排在前面
                    return (end2 - begin2) - (end1 - begin1);
                }
                iRet = bedNo1.charAt(pos1++) - bedNo2.charAt(pos2++);
            } while (iRet == 0);
        }

        return iRet;
    }

    /**
     * Letters compare without regard to case: 'a' against 'A' gives 0, and 'a' against 'B' gives
     * 'a' - 'b' = -1 after lowering both; other characters compare by raw code.
     */
    private int compareOther(boolean bLetter) {
        int iRet;
        char ch1 = bedNo1.charAt(pos1);
        char ch2 = bedNo2.charAt(pos2);
        if (ch1 == ch2)
            iRet = 0;
        else if (bLetter) {
            if ((ch1 = Character.toUpperCase(ch1)) != (ch2 = Character.toUpperCase(ch2)))
                if ((ch1 = Character.toLowerCase(ch1)) != (ch2 = Character.toLowerCase(ch2)))
                    iRet = ch1 - ch2;
                else
                    iRet = ch1 - ch2;
            else
                iRet = ch1 - ch2;

        } else
            iRet = ch1 - ch2;

        return iRet;
    }
}
