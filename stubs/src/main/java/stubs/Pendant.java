// Stand-in for the teach pendant (PolyScope), headless core: does the host's part for one plug-in
// (starts its Activator, hands the daemon in, creates its installation node, program nodes and
// toolbar through the registered services) with working API objects. Tests use this class.
package stubs;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.contribution.toolbar.ToolbarAPIProvider;
import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;
import com.ur.urcap.api.domain.ApplicationAPI;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.io.DigitalIO;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Pendant {
	/** A program node as the pendant made it. */
	static final class Node {
		final String title;
		final ProgramNodeContribution contribution;
		final Object view;
		final DataModel model;
		final JPanel panel = new JPanel();

		Node(String title, ProgramNodeContribution contribution, Object view, DataModel model) {
			this.title = title;
			this.contribution = contribution;
			this.view = view;
			this.model = model;
		}
	}

	private final String pkg;
	private final int daemonPort;
	private final int firstPopup = Controller.count();
	/** What the plug-in registered, in order: {service class name, service}. */
	private final List<Object[]> registered = new ArrayList<Object[]>();
	private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
	private final Set<Object> open = new LinkedHashSet<Object>();
	private BundleActivator activator;
	private BundleContext context;
	private GripperDaemon daemon;
	private boolean daemonError;
	private volatile boolean stopped;
	private String installationTitle;
	private InstallationNodeContribution installation;
	private Object installationView;
	private final JPanel installationPanel = new JPanel();
	private SwingToolbarContribution toolbar;
	private final JPanel toolbarPanel = new JPanel();

	public Pendant(String pkg, int daemonPort) {
		this.pkg = pkg;
		this.daemonPort = daemonPort;
	}

	public void start() throws Exception {
		Controller.start();
		activator = (BundleActivator) Class.forName("com.callara.urcap." + pkg + ".impl.Activator")
				.getDeclaredConstructor().newInstance();
		// Only registerService is acted on, and it is only recorded in call order for the loops
		// below; apart from toString, hashCode and equals, every call answers false, 0 or null, so
		// registerService returns null, unlike an OSGi framework, which returns a
		// ServiceRegistration.
		context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BundleContext.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("registerService")) {
							Object type = args[0] instanceof Class ? ((Class<?>) args[0]).getName()
									: args[0] instanceof String[] ? ((String[]) args[0])[0] : args[0];
							registered.add(new Object[] {type, args[1]});
						}
						if (method.getName().equals("toString")) {
							return "BundleContext stand-in";
						}
						if (method.getName().equals("hashCode")) {
							return System.identityHashCode(proxy);
						}
						if (method.getName().equals("equals")) {
							return proxy == args[0];
						}
						Class<?> r = method.getReturnType();
						if (r == boolean.class) {
							return Boolean.FALSE;
						}
						if (r == long.class) {
							return Long.valueOf(0);
						}
						return r == int.class ? (Object) Integer.valueOf(0) : null;
					}
				});
		activator.start(context);

		for (Object service : services(DaemonService.class)) {
			((DaemonService) service).init(daemonContribution);
		}
		for (Object service : services(SwingInstallationNodeService.class)) {
			SwingInstallationNodeService s = (SwingInstallationNodeService) service;
			installationTitle = s.getTitle(Locale.getDefault());
			s.configureContribution(new com.ur.urcap.api.contribution.installation.ContributionConfiguration() {
			});
			installationView = s.createView(viewApi);
			// The installation gets a fresh, empty MemoryDataModel on each start, whereas
			// PolyScope hands in the model saved with the loaded installation.
			installation = s.createInstallationNode(installationApi, (SwingInstallationNodeView) installationView,
					new MemoryDataModel(), new com.ur.urcap.api.contribution.installation.CreationContext() {
					});
			((SwingInstallationNodeView) installationView).buildUI(installationPanel, installation);
		}
		// Each registered program node service gets exactly one node, made here at start with an
		// empty model; PolyScope creates a new contribution each time the user inserts such a
		// node, so several nodes of one service can exist there.
		for (Object service : services(SwingProgramNodeService.class)) {
			SwingProgramNodeService s = (SwingProgramNodeService) service;
			s.configureContribution(new ContributionConfiguration() {
				@Override
				public void setChildrenAllowed(boolean childrenAllowed) {
				}
			});
			Object view = s.createView(viewApi);
			DataModel model = new MemoryDataModel();
			final ProgramNodeContribution c = s.createNode(programApi, (SwingProgramNodeView) view, model,
					new CreationContext() {
					});
			Node node = new Node(s.getTitle(Locale.getDefault()), c, view, model);
			nodes.put(node.title, node);
			((SwingProgramNodeView) view).buildUI(node.panel, new ContributionProvider() {
				@Override
				public Object get() {
					return c;
				}
			});
		}
		for (Object service : services(SwingToolbarService.class)) {
			SwingToolbarService s = (SwingToolbarService) service;
			s.configureContribution(new ToolbarConfiguration() {
				@Override
				public void setToolbarHeight(int height) {
				}
			});
			toolbar = s.createToolbar(new ToolbarContext() {
				@Override
				public ToolbarAPIProvider getAPIProvider() {
					return toolbarApi;
				}
			});
			toolbar.buildUI(toolbarPanel);
		}
	}

	private List<Object> services(Class<?> type) {
		List<Object> list = new ArrayList<Object>();
		for (Object[] r : registered) {
			if (type.getName().equals(r[0])) {
				list.add(r[1]);
			}
		}
		return list;
	}

	public InstallationNodeContribution installation() {
		return installation;
	}

	public Object installationView() {
		return installationView;
	}

	/** Program node titles, in the order the services were registered. */
	public List<String> titles() {
		return new ArrayList<String>(nodes.keySet());
	}

	public ProgramNodeContribution node(String title) {
		return nodeOf(title).contribution;
	}

	public Object view(String title) {
		return nodeOf(title).view;
	}

	private Node nodeOf(String title) {
		Node node = nodes.get(title);
		if (node == null) {
			throw new IllegalArgumentException("No program node titled " + title + "; titles: " + titles());
		}
		return node;
	}

	/** The toolbar contribution, or null when the plug-in registers none. */
	public Object toolbar() {
		return toolbar;
	}

	/** Calls openView() on the contribution (installation, program node or toolbar); stop() closes it. */
	public void open(Object contribution) {
		if (open.add(contribution)) {
			view(contribution, true);
		}
	}

	/** Calls closeView() on a contribution opened through open(). */
	public void close(Object contribution) {
		if (open.remove(contribution)) {
			view(contribution, false);
		}
	}

	private static void view(Object c, boolean open) {
		if (c instanceof InstallationNodeContribution) {
			if (open) ((InstallationNodeContribution) c).openView(); else ((InstallationNodeContribution) c).closeView();
		} else if (c instanceof ProgramNodeContribution) {
			if (open) ((ProgramNodeContribution) c).openView(); else ((ProgramNodeContribution) c).closeView();
		} else if (c instanceof SwingToolbarContribution) {
			if (open) ((SwingToolbarContribution) c).openView(); else ((SwingToolbarContribution) c).closeView();
		}
	}

	/** The URScript of the installation and then every program node. */
	public String script() {
		StringBuilder sb = new StringBuilder();
		if (installation != null) {
			sb.append(script(installation));
		}
		for (Node node : nodes.values()) {
			sb.append(script(node.contribution));
		}
		return sb.toString();
	}

	/** What generateScript of one installation or program node contribution writes. */
	public static String script(Object contribution) {
		Writer writer = new Writer();
		if (contribution instanceof InstallationNodeContribution) {
			((InstallationNodeContribution) contribution).generateScript(writer);
		} else {
			((ProgramNodeContribution) contribution).generateScript(writer);
		}
		return writer.sb.toString();
	}

	/** The daemon stand-in that the plug-in's DaemonContribution starts and stops (one per Pendant). */
	public synchronized GripperDaemon daemon() {
		if (daemon == null) {
			daemon = new GripperDaemon(daemonPort);
		}
		return daemon;
	}

	/** Scripts the plug-in sent to 127.0.0.1:30002 since this Pendant was made. */
	public List<String> popups() {
		return Controller.scripts(firstPopup);
	}

	/** Closes the views opened through open(), stops the Activator and the daemon. */
	public void stop() throws Exception {
		for (Object c : new ArrayList<Object>(open)) {
			close(c);
		}
		if (activator != null) {
			activator.stop(context);
		}
		stopped = true;
		daemon().stop();
	}

	String installationTitle() {
		return installationTitle;
	}

	public JPanel installationPanel() {
		return installationPanel;
	}

	public JPanel panel(String title) {
		return nodeOf(title).panel;
	}

	public JPanel toolbarPanel() {
		return toolbarPanel;
	}

	// ---- the host's API objects

	private static final class Writer implements ScriptWriter {
		final StringBuilder sb = new StringBuilder();

		@Override
		public void appendLine(String line) {
			sb.append(line).append('\n');
		}

		@Override
		public void assign(String variable, String expression) {
			sb.append(variable).append(" = ").append(expression).append('\n');
		}
	}

	private static final class IO implements DigitalIO {
		private final String name;

		IO(String name) {
			this.name = name;
		}

		@Override
		public String getDefaultName() {
			return name;
		}
	}

	private final DaemonContribution daemonContribution = new DaemonContribution() {
		@Override
		public void start() {
			if (stopped) {
				return; // the pendant is shut down: a late start of the plug-in's threads is not served
			}
			try {
				daemon().start();
				daemonError = false;
			} catch (Exception e) {
				daemonError = true;
				System.out.println("Pendant: daemon did not start: " + e);
			}
		}

		@Override
		public void stop() {
			daemon().stop();
			daemonError = false;
		}

		@Override
		public State getState() {
			return daemonError ? State.ERROR : daemon().isRunning() ? State.RUNNING : State.STOPPED;
		}
	};

	private final ViewAPIProvider viewApi = new ViewAPIProvider() {
	};

	private final UserInterfaceAPI userInterfaceApi = new UserInterfaceAPI() {
		@Override
		public UserInteraction getUserInteraction() {
			return new UserInteraction() {
				@Override
				public KeyboardInputFactory getKeyboardInputFactory() {
					return Keyboard.FACTORY;
				}

				@Override
				public InputValidationFactory getInputValidationFactory() {
					return Keyboard.VALIDATION;
				}
			};
		}
	};

	private <T extends InstallationNodeContribution> T installationNode(Class<T> type) {
		return type.isInstance(installation) ? type.cast(installation) : null;
	}

	private final InstallationAPIProvider installationApi = new InstallationAPIProvider() {
		@Override
		public UserInterfaceAPI getUserInterfaceAPI() {
			return userInterfaceApi;
		}
	};

	private final List<DigitalIO> ios = new ArrayList<DigitalIO>();
	{
		// Only these six named IOs exist here, while on a robot the IO model lists all of its
		// inputs and outputs.
		for (String name : new String[] {"digital_in[0]", "digital_out[0]", "tool_in[0]", "tool_in[1]",
				"tool_out[0]", "tool_out[1]"}) {
			ios.add(new IO(name));
		}
	}

	private final ProgramAPI programApi0 = new ProgramAPI() {
		@Override
		public UndoRedoManager getUndoRedoManager() {
			return new UndoRedoManager() {
				@Override
				public void recordChanges(UndoableChanges changes) {
					// Runs the changes at once and records nothing, so there is no undo or redo
					// here; PolyScope records them as one undoable step.
					changes.executeChanges();
				}
			};
		}

		@Override
		public IOModel getIOModel() {
			return new IOModel() {
				@Override
				public <T> Collection<T> getIOs(Class<T> ioType) {
					List<T> list = new ArrayList<T>();
					for (DigitalIO io : ios) {
						if (ioType.isInstance(io)) {
							list.add(ioType.cast(io));
						}
					}
					return list;
				}
			};
		}

		@Override
		public <T extends InstallationNodeContribution> T getInstallationNode(Class<T> type) {
			return installationNode(type);
		}
	};

	private final ProgramAPIProvider programApi = new ProgramAPIProvider() {
		@Override
		public ProgramAPI getProgramAPI() {
			return programApi0;
		}

		@Override
		public UserInterfaceAPI getUserInterfaceAPI() {
			return userInterfaceApi;
		}
	};

	private final ToolbarAPIProvider toolbarApi = new ToolbarAPIProvider() {
		@Override
		public ApplicationAPI getApplicationAPI() {
			return new ApplicationAPI() {
				@Override
				public <T extends InstallationNodeContribution> T getInstallationNode(Class<T> type) {
					return installationNode(type);
				}
			};
		}

		@Override
		public UserInterfaceAPI getUserInterfaceAPI() {
			return userInterfaceApi;
		}
	};
}
