/*
 * An immutable set of options for one calendar event with a reminder, assembled through the nested
 * Builder. The event is identified by an id, placed in an account given by name, type and display
 * name, and described by a title, a description, start and end times in milliseconds, and a minute
 * count. Nothing is validated: unset strings stay null, unset numbers stay 0, and an end before
 * the start is accepted as given.
 */
package com.raldarel.plugins.calendarreminder.model;

/**
 * One calendar event with its reminder. The id is kept in the event's SYNC_DATA1 so a later call
 * with the same id updates that event.
 */
public class ReminderEventOptions
{
    private final String id;
    private final String accountName;
    private final String accountType;
    private final String accountDisplayName;
    private final String title;
    private final String desc;
    private final long startMillis;
    private final long endMillis;
    private final int beforeMinutes;

    /**
     * Copies every builder field, so calling setters on the builder after build() does not change
     * an object already built.
     */
    private ReminderEventOptions(Builder builder)
    {
        id = builder.id;
        accountName = builder.accountName;
        accountType = builder.accountType;
        accountDisplayName = builder.accountDisplayName;
        title = builder.title;
        desc = builder.desc;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        beforeMinutes = builder.beforeMinutes;
    }

    public String getId()
    {
        return id;
    }

    public String getAccountName()
    {
        return accountName;
    }

    public String getAccountType()
    {
        return accountType;
    }

    public String getAccountDisplayName()
    {
        return accountDisplayName;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDesc()
    {
        return desc;
    }

    public long getStartMillis()
    {
        return startMillis;
    }

    public long getEndMillis()
    {
        return endMillis;
    }

    public int getBeforeMinutes()
    {
        return beforeMinutes;
    }

    /**
     * Each setter stores its value and returns the builder for chaining. A setter called twice
     * keeps the last value.
     */
    public static final class Builder
    {
        private String id;
        private String accountName;
        private String accountType;
        private String accountDisplayName;
        private String title;
        private String desc;
        private long startMillis;
        private long endMillis;
        private int beforeMinutes;

        public Builder setId(String id)
        {
            this.id = id;
            return this;
        }

        public Builder setAccountName(String accountName)
        {
            this.accountName = accountName;
            return this;
        }

        public Builder setAccountType(String accountType)
        {
            this.accountType = accountType;
            return this;
        }

        public Builder setAccountDisplayName(String accountDisplayName)
        {
            this.accountDisplayName = accountDisplayName;
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setDesc(String desc)
        {
            this.desc = desc;
            return this;
        }

        public Builder setStartMillis(long startMillis)
        {
            this.startMillis = startMillis;
            return this;
        }

        public Builder setEndMillis(long endMillis)
        {
            this.endMillis = endMillis;
            return this;
        }

        public Builder setBeforeMinutes(int beforeMinutes)
        {
            this.beforeMinutes = beforeMinutes;
            return this;
        }

        /**
         * The delegate asks for calendar access without showing tips, so they are not kept.
         */
        public Builder setTips(String tips)
        {
            return this;
        }

        /**
         * Can be called repeatedly; each call returns an independent snapshot of the current
         * builder values.
         */
        public ReminderEventOptions build()
        {
            return new ReminderEventOptions(this);
        }
    }
}
