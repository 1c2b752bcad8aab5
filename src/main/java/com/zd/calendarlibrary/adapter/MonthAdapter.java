/*
 * Shows a scrolling calendar: each month row has its title and a seven-column grid of its days,
 * filled by a new inner DayAdapter on every bind. DayAdapter colours each cell from CalendarDay's
 * type and today flag, and clickable cells report the month's list position and the cell's
 * position to the single ChildClickListener.
 */
package com.zd.calendarlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zd.calendarlibrary.R;

import java.util.List;

import unnamed.CalendarDay;
import unnamed.CalendarMonth;

/**
 * 月份列表：每个月一个标题和七列日期格子；点击可选的日期时报告（月份位置，日期位置）。
 */
public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.MonthHolder> {
    private final Context context;
    private final List<CalendarMonth> months;
    /**
     * Read at click time, not at bind time, so a listener set after the rows are shown still
     * receives clicks; while null, clicks are ignored.
     */
    private ChildClickListener childClickListener;

    public MonthAdapter(Context context, List<CalendarMonth> months) {
        this.context = context;
        this.months = months;
    }

    public void setChildClickListener(ChildClickListener listener) {
        this.childClickListener = listener;
    }

    @NonNull
    @Override
    public MonthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MonthHolder(LayoutInflater.from(context).inflate(R.layout.calendar_item_month, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MonthHolder holder, int position) {
        CalendarMonth month = months.get(position);
        holder.title.setText(month.getTitle());
        // The month's list position becomes monthPos, the first value a click reports.
        holder.days.setAdapter(new DayAdapter(position, month.getDays()));
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    static class MonthHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RecyclerView days;

        MonthHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_month_title);
            days = itemView.findViewById(R.id.rv_days);
            // Seven spans give one column per weekday; the leading blank days in the month's list
            // push day 1 into its column.
            days.setLayoutManager(new GridLayoutManager(itemView.getContext(), 7));
        }
    }

    /**
     * Inner, not static, so it uses the outer context and the current childClickListener.
     */
    private class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int monthPos;
        private final List<CalendarDay> days;

        DayAdapter(int monthPos, List<CalendarDay> days) {
            this.monthPos = monthPos;
            this.days = days;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the day
            // layout's root must be a TextView, since onBindViewHolder casts itemView to one.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.calendar_item_day, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CalendarDay day = days.get(position);
            TextView tv = (TextView) holder.itemView;
            int type = day.getType();
            tv.setText(type == 1 ? "" : String.valueOf(day.getDay()));
            int text = R.color.calendar_day_text;
            int background = android.R.color.transparent;
            // The first match wins: a type 5 day that is also today keeps the default text colour,
            // and the today colour applies only to types other than 3 to 7, such as 0.
            if (type == 4) {
                text = R.color.calendar_day_disabled;
            } else if (type == 3 || type == 6 || type == 7) {
                text = R.color.calendar_day_selected_text;
                background = R.color.calendar_day_selected;
            } else if (type == 5) {
                background = R.color.calendar_day_range;
            } else if (day.isToday()) {
                text = R.color.calendar_day_today;
            }
            tv.setTextColor(ContextCompat.getColor(context, text));
            tv.setBackgroundColor(ContextCompat.getColor(context, background));
            // 空白天和不可点击的日期不响应点击
            if (type == 1 || type == 4) {
                tv.setOnClickListener(null);
                tv.setClickable(false);
            } else {
                // setOnClickListener makes the view clickable again, undoing a setClickable(false)
                // left by an earlier bind of a recycled cell.
                tv.setOnClickListener(v -> {
                    if (childClickListener != null) {
                        // The position comes from the holder when clicked rather than being
                        // captured at bind time.
                        childClickListener.onChildClick(monthPos, holder.getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return days == null ? 0 : days.size();
        }
    }

    public interface ChildClickListener {
        void onChildClick(int parentPos, int childPos);
    }
}
