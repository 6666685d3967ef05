/*
 * Holds a scheduled job: name, class name, descriptor string, begin and end Calendars, interval
 * and count. It is built through the nested Builder, whose fluent methods each store one value and
 * return the same builder, and build copies those fields into a new JobDescriptor. The descriptor
 * has no setters, but it shares the Calendar objects, so changing them changes the job. validate
 * is empty.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Calendar;

/**
 * JobDescriptor.java
 *
 */
public class JobDescriptor implements Serializable {
	private static final long serialVersionUID = 5550128724788840009L;

	private String name;
	private String className;
	private String descriptor;
	private Calendar beginTime;
	private Calendar endTime;
	private long interval;
	private long count;

	/**
	 * Fields the builder never set stay null for strings and Calendars and 0 for interval and
	 * count.
	 */
	public JobDescriptor(Builder builder) {
		this.name = builder.name;
		this.className = builder.className;
		this.descriptor = builder.descriptor;
		this.beginTime = builder.beginTime;
		this.endTime = builder.endTime;
		this.interval = builder.interval;
		this.count = builder.count;
	}

	public void validate() {

	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public Calendar getBeginTime() {
		return beginTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public long getInterval() {
		return interval;
	}

	public long getCount() {
		return count;
	}

	/**
	 * A builder can be reused. Each build copies the fields as they stand at that call, so later
	 * builder calls do not change descriptors already built.
	 */
	public static class Builder {
		private String name;
		private String className;
		private String descriptor;
		private Calendar beginTime;
		private Calendar endTime;
		private long interval;
		private long count;

		public Builder() {

		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder className(String className) {
			this.className = className;
			return this;
		}

		public Builder descriptor(String descriptor) {
			this.descriptor = descriptor;
			return this;
		}

		public Builder beginTime(Calendar beginTime) {
			this.beginTime = beginTime;
			return this;
		}

		public Builder endTime(Calendar endTime) {
			this.endTime = endTime;
			return this;
		}

		public Builder interval(long interval) {
			this.interval = interval;
			return this;
		}

		public Builder count(long count) {
			this.count = count;
			return this;
		}

		public JobDescriptor build() {
			return new JobDescriptor(this);
		}
	}
}
