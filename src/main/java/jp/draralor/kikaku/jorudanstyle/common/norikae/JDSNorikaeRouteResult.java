/*
 * Holds one route-search result as public fields and derives summaries from the segments of
 * NorikaePath. Each helper uses a do-while(false) block so that a null path or a null route list
 * breaks out early and the method returns its starting value, false or 0; otherwise it walks the
 * segments in order.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

// 経路データ
public class JDSNorikaeRouteResult {
    public boolean IsWalkOnly;          // ==true 歩くRouteしかない場合 true になる
    public boolean IsBicycle;          // タイプ
    public boolean IsUseCar;

    public byte WalkFlag;              // 経路フラグ
    public int DurationMin;           // 時間(分)
    public int TaxiFare;              // タクシー料金

    /**
     * Starts at -1 and keeps that value until a caller assigns a drive time.
     */
    public int DurationMinDrive = -1; // 車での時間(分)

    public boolean IsOSM;
    public Date ArrTime;
    public Path NorikaePath;
    public List<GpSetList> GpSetLists;

    // JRを含む経路があるか
    public boolean hasJRLine() {
        boolean res = false;
        do {
            if (NorikaePath == null) break;
            if (NorikaePath.getRoutes() == null) break;

            for (Route r : NorikaePath.getRoutes()) {
                // Stops at the first segment whose icon code is 0, the code the existing comment
                // marks as JR; later segments are not checked.
                if (r.getIconCode() == 0) { // JR
                    res = true;
                    break;
                }
            }
        } while (false);
        return res;
    }

    // 運賃の調整料金合計
    public int preFareDeltaDiscount() {
        int res = 0;
        do {
            if (NorikaePath == null) break;
            if (NorikaePath.getRoutes() == null) break;
            for (Route r: NorikaePath.getRoutes()) {
                // Adds every segment's delta with no sign check, so negative deltas lower the
                // total; an empty route list gives 0.
                res += r.getPreFareDelta();
            }
        } while (false);
        return res;
    }
    /**
     * Same walk as preFareDeltaDiscount, but it sums each segment's post-fare delta instead.
     */
    public int postFareDeltaDiscount() {
        int res = 0;
        do {
            if (NorikaePath == null) break;
            if (NorikaePath.getRoutes() == null) break;
            for (Route r: NorikaePath.getRoutes()) {
                res += r.getPostFareDelta();
            }
        } while (false);
        return res;
    }

    // 課金タグ以外の料金が使用されるルートが存在するか
    public boolean hasExceptTagRyoukin() {
        boolean res = false;
        do {
            if (NorikaePath == null) break;
            if (NorikaePath.getRoutes() == null) break;
            for (Route r: NorikaePath.getRoutes()) {
                // Only a strictly positive fare counts; a fare of 0 or below leaves the result
                // false.
                if (r.getFareExceptTagRyoukin() > 0) {
                    res = true;
                    break;
                }
            }
        } while (false);
        return res;
    }

    // norikaeCountUseSplit
    // 同じ路線の分岐は乗り換えとしてカウントしない
    public int norikaeCountUseSplit() {
        int res = 0;
        do {
            if (NorikaePath == null) break;
            if (NorikaePath.getRoutes() == null) break;

            // Starts from the full segment count and subtracts one for each split continuation.
            // Example: lines A, A (split count 1), B give 3 - 1 = 2.
            res = NorikaePath.getRouteCount();

            Route prev = null;
            for (Route r : NorikaePath.getRoutes()) {
                // Only adjacent segments are compared, so the same line returning after a
                // different one is not discounted.
                if (prev != null && StringUtil.isEqual(r.getSelectLine(), prev.getSelectLine())) {
                    if (r.getSplitCount() > 0) {
                        res--;
                    }
                }
                prev = r;
            }
        } while (false);
        return res;
    }

}
