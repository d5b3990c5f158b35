/*
 * Shows a list of appointments in a RecyclerView, one row each with an icon, product name and
 * creation time, plus a remind button and a long-press delete menu. Each bind records the row's
 * list index as the remind button's tag and in the holder's position field. Both click paths pass
 * that index to an AppointmentActionListener supplied by the caller. The adapter keeps its own
 * list: setAppointments replaces its contents, addAppointments appends, and getAppointments hands
 * back that same list.
 */
package com.zenvolix.financing.client.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Appointment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AppointmentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * The adapter owns this list and copies elements into it, so it never holds the caller's list
     * object; getItemCount reports its size.
     */
    private List<Appointment> appointments = new ArrayList<>();
    private AppointmentActionListener listener;

    public AppointmentAdapter2(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AppointmentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears first and then copies, so later edits to the argument list do not reach the adapter.
     * The argument must not be null, because addAll would throw.
     */
    public void setAppointments(List<Appointment> appointments) {
        this.appointments.clear();
        this.appointments.addAll(appointments);
    }

    /**
     * Returns the internal list itself, so changes made through it change what the adapter holds.
     */
    public List<Appointment> getAppointments() {
        return appointments;
    }

    public void addAppointments(List<Appointment> appointments) {
        this.appointments.addAll(appointments);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_appointment_unorocess_item, parent, false);
        ((TextView) view.findViewById(R.id.remind_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a remind click does nothing.
                if (listener != null) {
                    listener.onRemindClick((Integer) v.getTag());
                }
            }
        });
        return new AppointmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Appointment appointment = appointments.get(position);

        // Icon falls back from the appointment's own icon to the bank's, then to the manager's bank
        if (appointment.getIcon() != null && !"".equals(appointment.getIcon())) {
            com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(appointment.getIcon())
                    .into(((AppointmentViewHolder) holder).bankIcon);
        } else if (appointment.getBankSub() != null && appointment.getBankSub().getBankIcon() != null && !"".equals(appointment.getBankSub().getBankIcon())) {
            com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(appointment.getBankSub().getBankIcon())
                    .into(((AppointmentViewHolder) holder).bankIcon);
        } else if (appointment.getManager() != null && appointment.getManager().getmBankSerialize() != null && appointment.getManager().getmBankSerialize().getBankIcon() != null && !"".equals(appointment.getManager().getmBankSerialize().getBankIcon())) {
            com.bumptech.glide.Glide.with(activity.getApplicationContext()).load(appointment.getManager().getmBankSerialize().getBankIcon())
                    .into(((AppointmentViewHolder) holder).bankIcon);
        }
        ((AppointmentViewHolder) holder).productName.setText(appointment.getProductName());
        // createdAt must match the "yyyy-MM-dd HH:mm:ss" pattern, or Joda-Time throws
        // IllegalArgumentException. On display the seconds are dropped, so a value ending in ":45"
        // is shown without its last field.
        DateTime dateTime = DateTime.parse(appointment.getCreatedAt(), org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
        ((AppointmentViewHolder) holder).sendDate.setText(dateTime.toString("yyyy-MM-dd HH:mm"));
        ((AppointmentViewHolder) holder).remindButton.setTag(position);
        ((AppointmentViewHolder) holder).position = position;
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    /**
     * Caches the row's child views so binds avoid repeated lookups. It also builds the long-press
     * menu for its row.
     */
    class AppointmentViewHolder extends RecyclerView.ViewHolder
            implements View.OnCreateContextMenuListener {
        RoundImageView bankIcon;
        TextView productName, sendDateFirst, sendDate, remindButton;
        int position;

        public AppointmentViewHolder(View itemView) {
            super(itemView);

            bankIcon = (RoundImageView) itemView.findViewById(R.id.bank_icon);
            productName = (TextView) itemView.findViewById(R.id.appointment_product_name);
            // Looked up and held, but never written by this adapter.
            sendDateFirst = (TextView) itemView.findViewById(R.id.appiintment_item_senddate1);
            sendDate = (TextView) itemView.findViewById(R.id.appiintment_item_senddate);
            remindButton = (TextView) itemView.findViewById(R.id.remind_button);
            // Registering the holder makes a long press on the whole row call onCreateContextMenu
            // below.
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The menu is inflated afresh through the activity's inflater each time it opens, and
            // its delete item reports the holder's stored index.
            activity.getMenuInflater().inflate(R.menu.delete_appointment, menu);
            menu.findItem(R.id.delete_appointment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (listener != null) {
                        listener.onDeleteClick(position);
                    }
                    // Returns true so the click counts as handled, even when there is no listener.
                    return true;
                }
            });
        }
    }

    /**
     * Both callbacks receive the index into the adapter's appointment list that was stored at the
     * last bind.
     */
    public interface AppointmentActionListener {
        void onRemindClick(int position);
        void onDeleteClick(int position);
    }

}
