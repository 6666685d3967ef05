/*
 * Holds a server's scheduler settings: an enabled flag, optional thread pooling settings and a job
 * list, all assembled through Builder because the constructor is private. validate(serverName)
 * checks the pooling settings first, then walks the jobs in list order. It rejects the first
 * repeated job name, naming the job and the server in the message, and validates each job once its
 * name has passed.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jeus.descriptor.DomainDescriptorException;
import jeus.descriptor.ThreadPoolingDescriptor;
import jeus.util.JeusException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_Server1;

/**
 * SchedulerDescriptor.java
 *
 */
public class SchedulerDescriptor implements Serializable {
	private boolean enabled;

	private ThreadPoolingDescriptor threadPoolingDescriptor;

	private List<JobDescriptor> jobDescriptorList;

	/**
	 * Keeps the builder's list reference, so later changes to that list show up here.
	 */
	private SchedulerDescriptor(Builder builder) {
		this.enabled = builder.enabled;
		this.threadPoolingDescriptor = builder.threadPoolingDescriptor;
		this.jobDescriptorList = builder.jobDescriptorList;
	}

	public void validate(String serverName) throws DomainDescriptorException {
		try {
			if (threadPoolingDescriptor != null) {
				threadPoolingDescriptor.validate();
			}
		} catch (JeusException e) {
			throw new DomainDescriptorException(e.getMessage());
		}

		// A null or empty job list skips the name checks.
		if (jobDescriptorList != null && !jobDescriptorList.isEmpty()) {
			// HashSet.add returns false for a name already seen. For jobs "a", "b", "a", the third
			// job throws with "a". A second null name also counts as a repeat.
			Set<String> jobNames = new HashSet<>();
			for (JobDescriptor jobDescriptor : jobDescriptorList) {
				String jobName = jobDescriptor.getName();
				if (!jobNames.add(jobName)) {
					throw new DomainDescriptorException(JeusMessageBundles.getMessage(JeusMessage_Server1._1007, jobName, serverName));
				}
				// Each job is validated just after its own name check, so jobs after the first
				// duplicate are never validated.
				jobDescriptor.validate();
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ThreadPoolingDescriptor getThreadPoolingDescriptor() {
		return threadPoolingDescriptor;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<JobDescriptor> getJobDescriptor() {
		return jobDescriptorList;
	}

	public static class Builder {
		private ThreadPoolingDescriptor threadPoolingDescriptor;
		private List<JobDescriptor> jobDescriptorList;
		/**
		 * Defaults to false unless enabled is called.
		 */
		private boolean enabled;

		public Builder() {
		}

		public Builder enabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public Builder threadPoolingDescriptor(ThreadPoolingDescriptor threadPoolingDescriptor) {
			this.threadPoolingDescriptor = threadPoolingDescriptor;
			return this;
		}

		public Builder jobDescriptor(List<JobDescriptor> jobDescriptorList) {
			this.jobDescriptorList = jobDescriptorList;
			return this;
		}

		public SchedulerDescriptor build() {
			return new SchedulerDescriptor(this);
		}
	}
}
