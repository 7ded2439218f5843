/*
 * Registry for issue link types. It defines the LinkType item fields through a FieldBuilder: an
 * integer id plus inward and outward names. It keeps a background loader holding the current list
 * of link types, and it exposes a model state handed to a listener on the link types event hub.
 * Callers turn link descriptors or stored links into IssueKeyMatcher objects, or look up stored
 * link type items through a ControllerAdapter bound to this registry. refresh reloads the list.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

class LinkTypeRegistry {
  static final TypedKey LINK_TYPES_CACHE_KEY = TypedKey.create("LINK_TYPES_CACHE");

  final Artifact typeKey;
  final FieldBinding idAccessor;
  final FieldBinding inwardAccessor;
  final FieldBinding outwardAccessor;

  private final ControllerAdapter resolver;
  final BackgroundLoader linkTypesModel;
  final StateSource stateSource;

  private LinkTypeRegistry(Artifact typeKey, FieldBinding idAccessor, FieldBinding inwardAccessor, FieldBinding outwardAccessor) {
    this.typeKey = typeKey;
    this.idAccessor = idAccessor;
    this.inwardAccessor = inwardAccessor;
    this.outwardAccessor = outwardAccessor;
    this.resolver = new ControllerAdapter(this);
    linkTypesModel = new BackgroundLoader(new LinkTypesLoader(this), "linkTypesModel");
    // The sort model starts INITIAL with an unbounded lifespan. The listener gets this model, and
    // stateSource reads it for getState.
    final ValueModel sortModel = ValueModel.create(Lifespan.FOREVER, ModelState.INITIAL, new StateEquality());
    stateSource = new ModelStateSource(sortModel);
    EventHub.LINK_TYPES.addListener(new LinkTypesStateListener(this, sortModel));
  }

  public static LinkTypeRegistry create(ArtifactStore resolver, NameNode config) {
    FieldBuilder cd = FieldBuilder.create(resolver, config, "LinkType");
    // Arguments are passed in constructor order: type attribute, id, inward binding, outward
    // binding.
    return new LinkTypeRegistry(cd.getAttribute(), cd.addIntegerField("id", true, true),
      cd.addBinding("inward", true), cd.addBinding("outward", true));
  }

  public FieldBinding getInwardAccessor() {
    return inwardAccessor;
  }

  public FieldBinding getOutwardAccessor() {
    return outwardAccessor;
  }

  public FieldBinding getIdAccessor() {
    return idAccessor;
  }

  IssueKeyMatcher linkFromDescriptor(LinkDescriptor descriptor) {
    String name = descriptor.getName();
    String inward = null;
    String outward = null;
    // A descriptor carries one name for one direction, so the matcher gets that name on its side
    // and null on the other. An INWARD descriptor named "is blocked by" gives inward "is blocked
    // by" and outward null, and any other direction fills outward instead.
    if (descriptor.getDirection() == LinkDirection2.INWARD)
      inward = name;
    else
      outward = name;
    return new IssueKeyMatcher(this, descriptor.getTypeId(), inward, outward);
  }

  IssueKeyMatcher linkFromIssueLink(ArtifactValue ref) {
    // A stored link supplies its id and both names, read through the inward and outward bindings.
    return new IssueKeyMatcher(this, getIdOf(ref), getNameOf(ref, false), getNameOf(ref, true));
  }

  /**
   * The link type item that the descriptor names, created locally when the store has none yet; it
   * takes the name that the descriptor gives for its direction, so both names come in.
   */
  public FieldValue resolve(LinkDescriptor descriptor, IssueProvider provider) {
    // Null when the provider finds no reference.
    ArtifactValue type = provider.findRef(descriptor, resolver);
    return type == null ? null : type.getFieldValue();
  }

  /**
   * The link types as last loaded, as ArtifactLink items; none before the first load.
   */
  public List getLinkTypes() {
    List types = (List) linkTypesModel.getValue();
    return types == null ? Collections15.emptyList() : types;
  }

  public Artifact getTypeKey() {
    return typeKey;
  }

  public ArtifactLink findLinkType(LinkDescriptor descriptor, LinkTypeSource source) {
    LinkTypeRef ref = source.findRef(descriptor, resolver);
    return ref == null ? null : ref.getLinkType();
  }

  public void refresh() {
    // Loads the link types for this type key with an unbounded lifespan, and the loaded list is
    // what getLinkTypes reads.
    linkTypesModel.load(Lifespan.FOREVER, typeKey, null);
  }

  /**
   * Matches the link type items, which are made with this registry's type as their source.
   */
  public Expression getExpression() {
    return new CommandFactory().equalTo(IssueAttributes.SOURCE, typeKey, true);
  }

  public ModelState getState() {
    return stateSource.getState();
  }

  public String getNameOf(Artifact id, boolean outward) {
    FieldBinding accessor = outward ? outwardAccessor : inwardAccessor;
    // outward true reads the outward binding and false reads the inward one, and the value is cast
    // to String.
    return (String)accessor.getValue(id);
  }

  public int getIdOf(Artifact id) {
    // The id is required. Assertions flag a missing value, and with assertions off, unboxing null
    // throws NullPointerException.
    Integer value = (Integer)idAccessor.getValue(id);
    assert value != null : id;
    return value;
  }
}
