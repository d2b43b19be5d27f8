package br.gov.pe.tce.sagres.entity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Superclasse das entidades do SAGRES: suporte a PropertyChangeListener
 * para o beansbinding das telas (não persistido, não serializado).
 */
@MappedSuperclass
public abstract class EntityTCE implements Serializable {

  private static final long serialVersionUID = 1L;

  @Transient
  protected transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Objetos lidos dos arquivos .dat: recria o changeSupport (campo transient).
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    changeSupport = new PropertyChangeSupport(this);
  }
}
